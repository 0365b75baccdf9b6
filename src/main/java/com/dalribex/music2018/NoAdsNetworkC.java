/*
 * Ad network that never shows anything: both size getters return 0, and showAdIn and every load
 * and show check return false, whatever activity, container or view is passed in.
 */
package com.dalribex.music2018;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdsNetworkC extends AdNetwork {
    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    public final boolean showAdIn(Activity activity, ViewGroup container, AdContainer adViewPlacer) {
        return false;
    }

    @Override
    protected final boolean canLoadAd() {
        return false;
    }

    @Override
    public final boolean canShowAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean canShowAdIn(Activity activity, View view) {
        return false;
    }
}
