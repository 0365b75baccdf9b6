/*
 * Receives the stream status for one AudioItem, writes title, status and detail text onto the
 * Audio30998 activity, and then shows its metadata dialog. Dialog 3 is removed first, and dialog 2
 * is shown last, after the views are updated and metadataReady is set.
 */
package com.dalribex.music2018;

final class MetadataResultHandler implements StreamStatusListener {
    final Audio30998 audio;
    final AudioItem item;

    MetadataResultHandler(Audio30998 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataResult(StreamStatus status) {
        this.audio.removeDialog(3);
        this.audio.finishMetadataRequest();
        // This is a reference comparison, so only null or the StreamStatus.empty() instance itself
        // takes this branch.
        if (status == null || status == StreamStatus.empty()) {
            this.audio.metadataTitle = this.item.getTitle();
            this.audio.metadataStatus = "";
        } else {
            // The platform line separator is used, so the text line breaks follow the device's
            // system property.
            String newLine = System.getProperty("line.separator");
            if (status.getSongTitle().length() > 0) {
                // With item title "Radio One" and song "Track", the title becomes "Radio One", a
                // blank line, then "Track".
                this.audio.metadataTitle = this.item.getTitle() + newLine + newLine + status.getSongTitle();
            } else {
                this.audio.metadataTitle = this.item.getTitle();
            }
            StringBuilder stringBuilder = new StringBuilder();
            // A non-zero stream status counts as online; zero counts as offline.
            if (status.getStreamStatus() != 0) {
                stringBuilder.append(this.audio.getString(R.string.metadata_status_online)).append(newLine);
            } else {
                stringBuilder.append(this.audio.getString(R.string.metadata_status_offline)).append(newLine);
            }
            // The status text ends up as five lines: online or offline, current and unique
            // listeners, peak, maximum and bitrate, and the last line has no trailing separator.
            stringBuilder.append(this.audio.getString(R.string.metadata_current_listeners, status.getCurrentListeners(), status.getUniqueListeners())).append(newLine);
            stringBuilder.append(this.audio.getString(R.string.metadata_peak_listeners, status.getPeakListeners())).append(newLine);
            stringBuilder.append(this.audio.getString(R.string.metadata_max_listeners, status.getMaxListeners())).append(newLine);
            stringBuilder.append(this.audio.getString(R.string.metadata_bitrate, status.getBitrate()));
            this.audio.metadataStatus = stringBuilder.toString();
        }
        // Album, artist and genre are blanked on both branches, and details always come from the
        // item.
        this.audio.metadataAlbum = "";
        this.audio.metadataArtist = "";
        this.audio.metadataGenre = "";
        this.audio.metadataDetails = this.item.getDetails();
        this.audio.updateMetadataViews();
        this.audio.metadataReady = true;
        this.audio.refreshMetadataDialog();
        this.audio.showDialog(2);
    }
}
