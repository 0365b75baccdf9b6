package com.dalribex.music2018;

/**
 * Broadcasts the cache's status changes from the service and passes them to its listener.
 */
class ServiceCallback implements CacheListener {
    private final AudioCacheService service;

    ServiceCallback(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String fromUri, ItemStatus status) {
        this.service.broadcastStatusChange(fromUri, status);
        if (this.service.listener != null) {
            this.service.listener.onStatusChanged(fromUri, status);
        }
    }
}
