/*
 * Turns events from the FileDownloader service into item status changes in service.cache and into
 * the service's own broadcasts. Each event is keyed by its source URI; an empty or missing URI, or
 * one the current cache does not contain, is ignored. Downloading marks the item DOWNLOADING and
 * rebroadcasts with its path. Downloaded marks it available and DOWNLOADED and rebroadcasts with
 * the autoplay flag. Cancelled only sets CANCELLED, and an error sets ERROR and sends an error
 * broadcast.
 */
package com.dalribex.music2018;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle broadcasts from the FileDownloader and update the status of the
 * matching item in the cache.
 */
public class FileDownloaderReceiver
    extends BroadcastReceiver
{
    final AudioCacheService        service;

    public FileDownloaderReceiver(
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
     * Only items contained in the cache are handled.
     */
    @Override
    public void onReceive(
        Context context,
        Intent intent)
    {
        String action = intent.getAction();
        if (AudioCacheService.DOWNLOADER_DOWNLOADING
            .equals(action))
        {
            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (null != fromUri
                && fromUri.length() > 0)
            {
                // The cache can be replaced by a completed load between request and reply, so a
                // URI from the earlier map may no longer be found and its event is dropped.
                if (service.cache.contains(fromUri))
                {
                    String toPath = intent
                        .getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                    service.cache.setStatus(
                        fromUri,
                        ItemStatus.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);
                }
            }
        }

        // This is a separate if, not else-if: a DOWNLOADING event also reaches the else branch
        // below but matches neither CANCELLED nor ERROR there, so it is handled only once.
        if (AudioCacheService.DOWNLOADER_DOWNLOADED
            .equals(action))
        {
            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (null != fromUri
                && fromUri.length() > 0)
            {
                if (service.cache.contains(fromUri))
                {
                    /*
                     * Mark the item available.
                     * Set the status to DOWNLOADED.
                     */
                    String toPath = intent
                        .getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                    // Availability is set before the status so the item is already marked present
                    // when it becomes DOWNLOADED.
                    service.cache.setAvailable(
                        fromUri,
                        true);
                    service.cache.setStatus(
                        fromUri,
                        ItemStatus.DOWNLOADED);
                    // Defaults to false if the event lacks the flag; download() attaches it to
                    // each request it starts.
                    boolean autoplay = intent
                        .getBooleanExtra(
                            AudioCacheService.EXTRA_AUTOPLAY,
                            false);
                    service.broadcastDownloaded(
                        fromUri,
                        toPath,
                        autoplay);
                }
            }
        }
        else
        {
            if (AudioCacheService.DOWNLOADER_CANCELLED
                .equals(action))
            {
                String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
                if (null != fromUri
                    && fromUri.length() > 0)
                {
                    if (service.cache.contains(fromUri))
                    {
                        // This receiver sends no broadcast for a cancellation; only the stored
                        // status changes.
                        service.cache.setStatus(
                            fromUri,
                            ItemStatus.CANCELLED);
                    }
                }
            }
            else
            {
                if (AudioCacheService.DOWNLOADER_ERROR
                    .equals(action))
                {
                    String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
                    if (null != fromUri
                        && fromUri.length() > 0)
                    {
                        if (service.cache.contains(fromUri))
                        {
                            service.cache.setStatus(
                                fromUri,
                                ItemStatus.ERROR);
                            String errorMessage = intent
                                .getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                            if (null != errorMessage
                                && errorMessage.length() > 0)
                            {
                                // The message text goes out in the EXTRA_FILE extra of
                                // BROADCAST_ERROR via broadcastFileError, and the failing URI is
                                // not included.
                                service.broadcastFileError(errorMessage);
                            }
                            else
                            {
                                // Without a message, the generic error broadcast with an empty
                                // EXTRA_FILE is sent.
                                service.broadcastError();
                            }
                        }
                    }
                }
            }
        }
    }
}
