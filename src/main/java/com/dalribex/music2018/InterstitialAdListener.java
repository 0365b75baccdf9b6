/*
 * Forwards the AdMob interstitial events to an InterstitialManager and, after the ad closes,
 * resumes audio that was paused for it. A successful load and a failed load both report the
 * request as completed; a failed load also drops the manager's ad before onAdLoadFailed is called.
 */
package com.dalribex.music2018;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialManager manager;

    InterstitialAdListener(InterstitialManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdLoaded() {
        manager.onAdRequestCompleted();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        manager.onAdRequestCompleted();
        manager.interstitialAd = null;
        manager.onAdLoadFailed();
    }

    @Override
    public final void onAdClosed() {
        manager.interstitialAd = null;
        Context interstitialContext = InterstitialHelperBase.adContext;
        // Resuming needs both a saved context and the paused flag; a pending item is sent to
        // AudioService with ACTION_PLAY_IF_PAUSED and then cleared, and otherwise resumePending is
        // reset.
        if (interstitialContext != null && InterstitialHelperBase.audioPausedForAd) {
            InterstitialHelperBase.onAdFinished(interstitialContext);
            if (InterstitialHelperBase.pendingAudioItem != null) {
                Intent intent = new Intent(AudioService.ACTION_PLAY_IF_PAUSED, null, interstitialContext, AudioService.class);
                intent.putExtra(AudioService.EXTRA_AUDIO_ITEM, InterstitialHelperBase.pendingAudioItem);
                interstitialContext.startService(intent);
                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                InterstitialHelperBase.resumePending = false;
            }
        }
        // The saved context is cleared on every close, whether or not audio was resumed.
        InterstitialHelperBase.adContext = null;
        manager.onAdDismissed();
    }
}
