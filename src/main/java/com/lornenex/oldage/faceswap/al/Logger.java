/*
 * Thin wrappers over android.util.Log.
 */
package com.lornenex.oldage.faceswap.al;

import android.util.Log;

/**
 * The app's log: debug, warning and caught exceptions, under one tag prefix.
 */
public class Logger {

    public static void logDebug(String tag, String message) {
        // String.valueOf turns a null message into the text null, which Log would otherwise
        // reject.
        Log.d(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logException(Throwable e) {
        // The stack trace is logged under the fixed tag Logger.
        Log.e("Logger", String.valueOf(e), e);
    }
}
