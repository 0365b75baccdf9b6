package com.dalribex.music2018;

/**
 * Shows the tags that MetadataTask read from a file item's cached file, as MetadataResultHandler
 * does for a stream's status.
 */
final class FileMetadataHandler implements MetadataCallback {
    final Audio30998 audio;
    final AudioItem item;

    FileMetadataHandler(Audio30998 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(AudioMetadata metadata) {
        this.audio.removeDialog(3);
        this.audio.finishMetadataRequest();
        // A file without a title tag shows the item title.
        this.audio.metadataTitle = metadata.getTitle().length() > 0 ? metadata.getTitle() : this.item.getTitle();
        this.audio.metadataStatus = "";
        this.audio.metadataAlbum = metadata.getAlbum();
        this.audio.metadataArtist = metadata.getArtist();
        this.audio.metadataGenre = metadata.getGenre();
        this.audio.metadataDetails = this.item.getDetails();
        this.audio.updateMetadataViews();
        this.audio.metadataReady = true;
        this.audio.refreshMetadataDialog();
        this.audio.showDialog(2);
    }
}
