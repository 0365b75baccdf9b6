/*
 * Reads tags from an audio file descriptor on a background thread with MediaMetadataRetriever and
 * hands the result to a MetadataCallback on the main thread. Only the first descriptor given to
 * execute is read. Any failure during retrieval yields AudioMetadata.empty() instead of an
 * exception. Cancelling the task drops the callback, so no result is delivered afterwards.
 */
package com.dalribex.music2018;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements CancellableTask {
    private MetadataCallback callback;

    public MetadataTask(MetadataCallback callbackReceiver) {
        this.callback = callbackReceiver;
    }

    /**
     * Builds metadata from the first descriptor, or returns the empty value when it is null or
     * retrieval fails.
     */
    private static AudioMetadata extractMetadata(AssetFileDescriptor... remoteAudio) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // The array must hold at least one element; a null first element skips retrieval and goes
        // straight to the empty result.
        if (remoteAudio[0] != null) {
            try {
                AssetFileDescriptor fd = remoteAudio[0];
                // Offset and length let the descriptor cover only part of a larger file, such as
                // an asset packed inside the app.
                metadataRetriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                String title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // When the artist tag is missing, the album artist is tried.
                if (artist == null) {
                    artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                // Each tag comes back null when the file lacks it, and the builder receives the
                // value as returned.
                return new AudioMetadataBuilder().setTitle(title).setArtist(artist).setAlbum(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                // Both catch blocks print the trace and fall through to the empty result.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The finally block releases the retriever on every path, including after the
                    // successful return value is built.
                    metadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return AudioMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] remoteAudio) {
        // The caller has to pass an actual AssetFileDescriptor array for this cast to hold.
        return extractMetadata((AssetFileDescriptor[]) remoteAudio);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        AudioMetadata audioMetadata = (AudioMetadata) obj;
        // Checking isCancelled as well as the null callback keeps a late result from reaching a
        // receiver that has gone away.
        if (!isCancelled() && this.callback != null) {
            this.callback.onMetadataLoaded(audioMetadata);
        }
    }

    @Override
    protected final void onCancelled() {
        // Clearing the callback also drops this task's reference to the receiver.
        this.callback = null;
    }
}
