package com.dalribex.music2018;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the app's file EXTRA_FILENAME, on a thread
 * of its own; broadcasts LOADER_LOADED with the map in EXTRA_AUDIO_CACHE (a new empty map when the
 * file does not exist yet) or LOADER_ERROR, each with EXTRA_FILENAME.
 */
public final class AudioCacheLoader extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent report;
                try {
                    report = new Intent(AudioCacheService.LOADER_LOADED).putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, load(filename));
                } catch (IOException | RuntimeException e) {
                    report = new Intent(AudioCacheService.LOADER_ERROR);
                }
                report.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(report.putExtra(AudioCacheService.EXTRA_FILENAME, filename));
            }
        }).start();
        return Service.START_NOT_STICKY;
    }

    private AudioCacheMap load(String filename) throws IOException {
        if (!getFileStreamPath(filename).exists()) {
            return new AudioCacheMap();
        }
        FileInputStream in = openFileInput(filename);
        byte[] data;
        try {
            data = new byte[(int) in.getChannel().size()];
            new DataInputStream(in).readFully(data);
        } finally {
            in.close();
        }
        return AudioCacheMap.fromBytes(data);
    }
}
