/*
 * Collects six metadata strings through chained setters, each of which stores its argument and
 * returns the same builder, and build passes them in that order to AudioMetadata's constructor.
 */
package com.dalribex.music2018;

final class AudioMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    final AudioMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    final AudioMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    final AudioMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    final AudioMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    final AudioMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    final AudioMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Fields never set are passed as null, and the builder keeps its values, so a second call
     * gives another AudioMetadata with the same strings.
     */
    final AudioMetadata build() {
        return new AudioMetadata(this.title, this.artist, this.album, this.year, this.duration, this.genre);
    }
}
