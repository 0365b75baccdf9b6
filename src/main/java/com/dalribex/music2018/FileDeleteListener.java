package com.dalribex.music2018;

/**
 * Marks an item whose cached file has been deleted as not available and READY, and broadcasts
 * the deletion.
 */
final class FileDeleteListener {
    private final AudioCacheService service;
    private final String fromUri;
    private final String path;

    FileDeleteListener(AudioCacheService service, String fromUri, String path) {
        this.service = service;
        this.fromUri = fromUri;
        this.path = path;
    }

    final void onFileDeleted() {
        this.service.setAvailable(this.fromUri, false);
        this.service.setStatus(this.fromUri, ItemStatus.READY);
        this.service.broadcastDeleted(this.fromUri, this.path);
    }
}
