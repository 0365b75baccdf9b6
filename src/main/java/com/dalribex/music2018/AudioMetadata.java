/*
 * Holds six tags as immutable strings and turns any null argument into an empty string, so readers
 * never need a null check.
 */
package com.dalribex.music2018;

/**
 * The tags of an audio file. A missing tag is an empty string.
 */
final class AudioMetadata {
    /**
     * Built once when the class is initialized; each call to empty() returns this same instance,
     * so callers can compare it by identity.
     */
    private static final AudioMetadata EMPTY = new AudioMetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    AudioMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.year = year == null ? "" : year;
        this.duration = duration == null ? "" : duration;
        this.genre = genre == null ? "" : genre;
    }

    static AudioMetadata empty() {
        return EMPTY;
    }

    final String getTitle() {
        return this.title;
    }

    final String getArtist() {
        return this.artist;
    }

    final String getAlbum() {
        return this.album;
    }

    final String getGenre() {
        return this.genre;
    }
}
