/*
 * States of AudioService's player; its listener reads them after each change.
 */
package com.dalribex.music2018;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
