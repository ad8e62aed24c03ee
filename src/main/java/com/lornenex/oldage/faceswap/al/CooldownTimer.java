/*
 * A single process-wide deadline in uptime milliseconds: activateFor moves it and isCoolingDown
 * compares the clock against it.
 */
package com.lornenex.oldage.faceswap.al;

import android.os.SystemClock;

/**
 * A short period after which a repeated action counts again (the home screen's double back).
 */
public class CooldownTimer {
    private static long until;

    public static boolean isCoolingDown() {
        // Uptime ignores changes to the wall clock.
        return SystemClock.uptimeMillis() < until;
    }

    public static void activateFor(long millis) {
        until = SystemClock.uptimeMillis() + millis;
    }
}
