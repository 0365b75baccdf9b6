package com.dalribex.music2018;

/**
 * The status listener of a cache loaded from a file; it reports to the receiver's service as
 * ServiceCallback does.
 */
final class LoadedCacheCallback extends ServiceCallback {
    LoadedCacheCallback(AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
