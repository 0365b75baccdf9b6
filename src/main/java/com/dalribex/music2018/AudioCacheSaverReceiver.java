/*
 * Finishes a background save of the cache and then starts any load that was waiting for it.
 * openFile with a different file records pendingFilename and saves the current file first. However
 * that save ends (saved, cancelled or error), this receiver clears the saving state and passes the
 * pending name to loadCache. Events whose filename differs from service.savingFilename are
 * ignored.
 */
package com.dalribex.music2018;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle broadcasts from the AudioCacheSaver.
 * <p>
 * Receive notification of completion. If a pending file is designated, start to load that
 * file.
 *
 */
public class AudioCacheSaverReceiver
    extends BroadcastReceiver
{
    final AudioCacheService        service;

    public AudioCacheSaverReceiver(
        AudioCacheService service)
    {
        this.service = service;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     * Check whether saving has finished:
     * Check the action for cancelled or error.
     * If a new file needs to be loaded after saving the cache, load it.
     */
    @Override
    public void onReceive(
        Context context,
        Intent intent)
    {
        String action = intent.getAction();
        if (AudioCacheService.SAVER_SAVED
            .equals(action))
        {
            String savedFilename = intent
                .getStringExtra(AudioCacheService.EXTRA_FILENAME);
            // Matching on savingFilename drops results for a save that is not the current one, and
            // events with no filename extra.
            if (null != savedFilename
                && savedFilename
                    .equals(this.service.savingFilename))
            {
                this.service.broadcastSaved(savedFilename);
                this.service.saving = false;
                // saveCache refuses a filename equal to savingFilename, so clearing it lets the
                // same file be saved again.
                this.service.savingFilename = "";

                // Example: with loadedFilename "a.dat", openFile("b.dat") sets pendingFilename to
                // "b.dat" and saves "a.dat"; when SAVED for "a.dat" arrives, "b.dat" is loaded
                // here.
                if (null != this.service.pendingFilename
                    && this.service.pendingFilename.length() > 0)
                {
                    this.service.loadCache(this.service.pendingFilename);
                    // loadCache clears pendingFilename only when it actually starts a load;
                    // clearing here also covers the case where it skipped because that name was
                    // already loading.
                    this.service.pendingFilename = "";
                }
            }
        }
        else if (AudioCacheService.SAVER_CANCELLED
            .equals(action))
        {
            String savedFilename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (null != savedFilename
                && savedFilename
                    .equals(this.service.savingFilename))
            {
                // Uses the same BROADCAST_CANCELLED action as a cancelled load, told apart only by
                // the filename extra.
                this.service.broadcastCancelled(savedFilename);
                this.service.saving = false;
                this.service.savingFilename = "";

                if (null != this.service.pendingFilename
                    && this.service.pendingFilename.length() > 0)
                {
                    // The pending load still runs after a cancelled or failed save, so the unsaved
                    // map is replaced once that load completes.
                    this.service.loadCache(this.service.pendingFilename);
                    this.service.pendingFilename = "";
                }
            }
        }
        else if (AudioCacheService.SAVER_ERROR
            .equals(action))
        {
            String savedFilename = intent
                .getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (null != savedFilename
                && savedFilename
                    .equals(this.service.savingFilename))
            {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFilename = "";

                if (null != this.service.pendingFilename
                    && this.service.pendingFilename.length() > 0)
                {
                    this.service.loadCache(this.service.pendingFilename);
                    this.service.pendingFilename = "";
                }
            }
        }
    }
}
