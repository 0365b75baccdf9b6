/*
 * Holds an activity and an intent so that starting the intent can be passed around as a Runnable
 * and run later; each run calls startActivity again.
 */
package com.dalribex.music2018;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the intent from the activity when run.
 */
final class ActivityIntentRunnable implements Runnable {
    private final Activity activity;
    private final Intent intent;

    ActivityIntentRunnable(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.activity.startActivity(this.intent);
    }
}
