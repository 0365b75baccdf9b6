package com.dalribex.music2018;

/**
 * One entry of the audio cache.
 */
final class CacheItem {
    ItemStatus status = ItemStatus.NONE;
    String filePath = "";
    boolean available;
    int progress;

    /** A new item with no status, no file and no progress. */
    static CacheItem empty() {
        return new CacheItem();
    }
}
