/*
 * A single callback with no arguments, so a lambda can serve as the follow-up action.
 */
package com.lornenex.oldage.faceswap.al;

/**
 * The action to run once an interstitial closes, or at once when none is shown.
 */
public interface AdCloseListener {
    void onAdClosed();
}
