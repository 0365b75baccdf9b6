package com.dalribex.music2018;

import android.content.Context;

/**
 * The state of audio paused while an interstitial shows, kept until the ad closes.
 */
final class InterstitialHelperBase {
    /** The context the ad was shown from; cleared when it closes. */
    static Context adContext;
    /** Audio was playing and was paused for the ad. */
    static boolean audioPausedForAd;
    /** The item to restart when the ad closes. */
    static AudioItem pendingAudioItem;
    /** Paused audio is owed a restart. */
    static boolean resumePending;

    /** The ad that audio was paused for has closed. */
    static void onAdFinished(Context context) {
        audioPausedForAd = false;
    }
}
