package com.dalribex.music2018;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Requests an interstitial for a launch, shows it once it has loaded and runs the launch when it
 * closes, or at once when the request fails.
 */
final class InterstitialManager {
    InterstitialAd interstitialAd;
    private Activity activity;
    private Runnable launch;

    /** Makes a new ad, followed by this manager's listener, and requests it. */
    final void request(Activity activity, Runnable launch) {
        this.activity = activity;
        this.launch = launch;
        this.interstitialAd = new InterstitialAd(activity);
        this.interstitialAd.setAdListener(new InterstitialAdListener(this));
        this.interstitialAd.loadAd();
    }

    /** Shows the ad if it loaded, pausing audio that plays first. */
    final void onAdRequestCompleted() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            PlaybackController.pauseForAd(this.activity);
            this.interstitialAd.show();
        }
    }

    final void onAdLoadFailed() {
        runLaunch();
    }

    final void onAdDismissed() {
        runLaunch();
    }

    /** Runs the waiting launch once. */
    private void runLaunch() {
        Runnable pending = this.launch;
        this.launch = null;
        this.activity = null;
        if (pending != null) {
            pending.run();
        }
    }
}
