// Stand-in for the ad SDK's ad listener: no ads are shown.
package com.google.android.gms.ads;

/**
 * Hears what happens to an ad. Every event does nothing unless overridden.
 */
public abstract class AdListener {
    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** The ad has closed. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
