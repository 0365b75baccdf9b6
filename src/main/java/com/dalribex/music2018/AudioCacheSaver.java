package com.dalribex.music2018;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap in EXTRA_AUDIO_CACHE to the app's file
 * EXTRA_FILENAME on a thread of its own; broadcasts SAVER_SAVED or SAVER_ERROR with EXTRA_FILENAME.
 */
public final class AudioCacheSaver extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        // The map is copied here, on the main thread, where it is changed.
        AudioCacheMap map = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        final byte[] data = map.toBytes();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent report = new Intent(save(filename, data) ? AudioCacheService.SAVER_SAVED : AudioCacheService.SAVER_ERROR);
                report.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(report.putExtra(AudioCacheService.EXTRA_FILENAME, filename));
            }
        }).start();
        return Service.START_NOT_STICKY;
    }

    private boolean save(String filename, byte[] data) {
        try {
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
