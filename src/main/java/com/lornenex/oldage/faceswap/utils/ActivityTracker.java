/*
 * Holds the last activity passed to onActivityResumed through a weak reference, so it does not
 * keep that activity alive. The getter returns null before the first call and once the activity
 * has been collected.
 */
package com.lornenex.oldage.faceswap.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the last resumed screen, for the app-state log.
 */
public class ActivityTracker {
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static Activity getResumedActivity() {
        return resumed.get();
    }
}
