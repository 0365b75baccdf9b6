/*
 * Receives the AudioMetadata once a metadata read has finished.
 */
package com.dalribex.music2018;

interface MetadataCallback {
    void onMetadataLoaded(AudioMetadata metadata);
}
