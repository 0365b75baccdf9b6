package com.dalribex.music2018;

import android.view.View;
import android.view.ViewGroup;

final class ViewFinder {
    /**
     * Searches the container and its descendants, depth first, for a view as wide as the ad.
     * Returns null when none is.
     */
    static View findAdView(View container, int width) {
        if (container.getWidth() == width) {
            return container;
        }
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findAdView(group.getChildAt(i), width);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
