/*
 * Binding callback for the cache service: on connect it stores the service on Audio30998, marks it
 * bound and opens the file "Audio30998_cache.dat"; on disconnect it clears the flag and calls
 * clearCacheService.
 */
package com.dalribex.music2018;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio30998 audioActivity;

    CacheServiceConnection(Audio30998 audio) {
        this.audioActivity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audioActivity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audioActivity.cacheServiceBound = true;
        // The file is opened on every connect, reconnects included.
        this.audioActivity.cacheService.openFile("Audio30998_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audioActivity.cacheServiceBound = false;
        this.audioActivity.clearCacheService();
    }
}
