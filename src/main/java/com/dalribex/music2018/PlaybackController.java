package com.dalribex.music2018;

import android.app.Activity;

/**
 * Launches screens behind an interstitial, pausing audio that plays while the ad shows.
 */
final class PlaybackController {
    static InterstitialManager manager;

    /** Makes the interstitial manager on first use. */
    static void prepare() {
        if (manager == null) {
            manager = new InterstitialManager();
        }
    }

    /** Runs the launch when the interstitial requested for it closes, or when the request fails. */
    static void launch(Activity activity, Runnable launch) {
        manager.request(activity, launch);
    }

    /**
     * Pauses the main screen's audio if it plays and records it, so that the ad's listener restarts
     * it when the ad closes.
     */
    static void pauseForAd(Activity activity) {
        InterstitialHelperBase.adContext = activity.getApplicationContext();
        if (activity instanceof Audio30998) {
            Audio30998 screen = (Audio30998) activity;
            if (screen.audioServiceBound
                    && screen.audioService.getPlaybackState() == PlaybackState.Playing) {
                screen.audioService.pause();
                InterstitialHelperBase.audioPausedForAd = true;
                InterstitialHelperBase.pendingAudioItem = screen.audioService.getCurrentItem();
                InterstitialHelperBase.resumePending = true;
            }
        }
    }
}
