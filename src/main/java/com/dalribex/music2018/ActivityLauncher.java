/*
 * Starts another screen for a caller activity through PlaybackController, either from a ready-made
 * Intent or from a class name resolved against the app's package. Both launch paths call
 * PlaybackController.prepare before PlaybackController.launch and pass an ActivityIntentRunnable
 * holding the caller and the intent. A named class that is not an Activity is instead
 * instantiated, and each declared method called runIntent is invoked with the caller.
 */
package com.dalribex.music2018;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void startIntentActivity(Activity returnTo, Intent intent) {
        PlaybackController.prepare();
        PlaybackController.launch(returnTo, new ActivityIntentRunnable(returnTo, intent));
    }

    public static void startActivityByName(Activity returnTo, String targetClassName,
                                           String actionId) {
        // The name is relative to the caller's package: with package "com.dalribex.music2018" and
        // name "Settings", Class.forName looks up "com.dalribex.music2018.Settings".
        String fullClassName = returnTo.getPackageName() + "." + targetClassName;
        try {
            Class<?> targetClass = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(targetClass)) {
                Intent intent = new Intent(returnTo, targetClass);
                // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing
                // copy of the target instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PlaybackController.prepare();
                PlaybackController.launch(returnTo, new ActivityIntentRunnable(returnTo, intent));
                return;
            }
            // newInstance needs an accessible no-argument constructor; without one,
            // InstantiationException or IllegalAccessException ends the call with nothing run and
            // nothing logged.
            Object targetInstance = targetClass.newInstance();
            for (Method targetMethod : targetClass.getDeclaredMethods()) {
                if (targetMethod.getName().equals("runIntent")) {
                    try {
                        // An exception thrown inside runIntent is dropped, and the loop goes on to
                        // any further declared methods of that name.
                        targetMethod.invoke(targetInstance, returnTo);
                    } catch (InvocationTargetException e) {
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // An unknown class, or one that cannot be built or accessed, ends the call without
            // launching anything; an unknown class is logged.
            String unknownClassMessage = "Unknown class '" + fullClassName + "' for '" + actionId + "' activity.";
            Log.e("ActivityLauncher", unknownClassMessage);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
