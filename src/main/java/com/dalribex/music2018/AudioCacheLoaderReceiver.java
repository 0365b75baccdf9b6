/*
 * Applies the result of a background cache-file load to the shared AudioCacheService fields. Only
 * an event whose filename equals service.loadingFilename is acted on, so results for any other
 * file are ignored. On success the loaded map replaces service.cache and is announced. Each
 * handled outcome, including cancel and error, clears the loading state.
 */
package com.dalribex.music2018;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle broadcasts from the AudioCacheLoader.
 * <p>
 * Receive notification of loading.
 *
 */
public class AudioCacheLoaderReceiver
    extends BroadcastReceiver
{
    final AudioCacheService        service;

    public AudioCacheLoaderReceiver(
        AudioCacheService service)
    {
        this.service = service;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     * Evaluate whether the expected filename is in the LOADED event. If found, restore the
     * recovered map to in-memory cache. If pendingFilename is the
     * recovered filename, clear pendingFilename.
     */
    @Override
    public void onReceive(
        Context context,
        Intent intent)
    {
        String action = intent.getAction();
        if (AudioCacheService.LOADER_LOADED
            .equals(action))
        {
            String loadedFilename = intent
                .getStringExtra(AudioCacheService.EXTRA_FILENAME);
            // A missing filename extra, or a name other than the one loadCache recorded before
            // starting the loader, leaves every field untouched.
            if (null != loadedFilename
                && loadedFilename.equals(this.service.loadingFilename))
            {
                this.service.loadedFilename = loadedFilename;
                // The whole in-memory map is replaced by the one carried in the intent, so items
                // held before the load are not merged in; the extra is cast to AudioCacheMap, the
                // type saveCache also sends.
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
                // A pending open of this same file is now satisfied, so it must not trigger
                // another load after the next save finishes.
                if (loadedFilename.equals(this.service.pendingFilename))
                {
                    this.service.pendingFilename = "";
                }
                this.service.cache.setListener(new LoadedCacheCallback(this));
                this.service.broadcastLoaded(loadedFilename);
                this.service.loading = false;
                // loadCache skips a request equal to loadingFilename, so leaving it set would
                // block reloading this file.
                this.service.loadingFilename = "";
            }
        }
        else if (AudioCacheService.LOADER_CANCELLED
            .equals(action))
        {
            String loadedFilename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (null != loadedFilename
                && loadedFilename.equals(this.service.loadingFilename))
            {
                this.service.broadcastCancelled(loadedFilename);
                this.service.loading = false;
                this.service.loadingFilename = "";
            }
        }
        else if (AudioCacheService.LOADER_ERROR
            .equals(action))
        {
            String loadedFilename = intent
                .getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (null != loadedFilename
                && loadedFilename
                    .equals(this.service.loadingFilename))
            {
                // The error broadcast carries an empty EXTRA_FILE, so listeners cannot tell which
                // cache file failed.
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFilename = "";
            }
        }
    }
}
