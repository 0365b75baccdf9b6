// Stand-in for the ad SDK's interstitial ad: no ads are shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

/**
 * A full-screen ad that loads on the main thread after it is requested, shows nothing and closes
 * as soon as it is shown.
 */
public class InterstitialAd {
    private final Handler handler;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.handler = new Handler(context.getMainLooper());
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Tells the listener the ad loaded, after the main thread's pending work. */
    public void loadAd() {
        handler.post(() -> {
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Closes a loaded ad at once. */
    public void show() {
        if (loaded) {
            loaded = false;
            listener.onAdClosed();
        }
    }
}
