// Stand-in for Google Mobile Ads' InterstitialAd: loads answer "no fill" unless a test calls fillNextLoads(true); show() plays opened then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private static volatile boolean fillLoads;

    /** Test hook: while on, loads answer onAdLoaded instead of onAdFailedToLoad. Off by default. */
    public static void fillNextLoads(boolean fill) {
        fillLoads = fill;
    }

    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here; the SDK's InterstitialAd needs the id set before loadAd, which otherwise
     * throws.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** The listener set when the answer arrives gets it, so it may be set after loadAd. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers later, on the main thread: onAdLoaded when filling, else onAdFailedToLoad(ERROR_CODE_NO_FILL). */
    public void loadAd(AdRequest request) {
        final boolean fill = fillLoads;
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Plays onAdOpened, then onAdClosed; does nothing when no ad is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
        // Posted at once here, while the SDK calls onAdClosed only when the user dismisses the ad.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
