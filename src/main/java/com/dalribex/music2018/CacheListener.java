package com.dalribex.music2018;

/**
 * Told of every status change of a cached item.
 */
interface CacheListener {
    void onStatusChanged(String fromUri, ItemStatus status);
}
