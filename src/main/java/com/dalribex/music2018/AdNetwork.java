package com.dalribex.music2018;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network. The defaults have a 0 by 0 size, load and show nothing and ignore the activity
 * lifecycle.
 */
public abstract class AdNetwork {
    /** The manager that chose this network as a fallback. */
    public FallbackCallback fallbackCallback;
    public boolean isFallback;

    protected int getAdWidth() {
        return 0;
    }

    protected int getAdHeight() {
        return 0;
    }

    public boolean showAdIn(Activity activity, ViewGroup container, AdContainer adViewPlacer) {
        return false;
    }

    protected boolean canLoadAd() {
        return false;
    }

    public boolean canShowAd(Activity activity) {
        return false;
    }

    protected boolean canShowAdIn(Activity activity, View view) {
        return false;
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
