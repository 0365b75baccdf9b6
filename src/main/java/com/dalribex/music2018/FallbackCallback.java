package com.dalribex.music2018;

import android.app.Activity;
import android.view.View;

/**
 * Chooses the network that shows an ad in a container after another network could not.
 */
public interface FallbackCallback {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View containerView);
}
