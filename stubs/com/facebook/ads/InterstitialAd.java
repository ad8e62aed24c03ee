// Stand-in for Facebook Audience Network's InterstitialAd: loads answer "no fill" unless a test calls fillNextLoads(true); show() plays displayed then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class InterstitialAd implements Ad {

    private static volatile boolean fillLoads;

    /** Test hook: while on, loads answer onAdLoaded instead of onError(NO_FILL). Off by default. */
    public static void fillNextLoads(boolean fill) {
        fillLoads = fill;
    }

    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * The context and placement id are ignored; the SDK's InterstitialAd uses the placement id for
     * its request.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers later, on the main thread: onAdLoaded when filling, else onError(NO_FILL). */
    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        // The cache flags are ignored and no request is made; the SDK fetches the ad over the
        // network.
        final boolean fill = fillLoads;
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (fill) {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Plays onInterstitialDisplayed, then onInterstitialDismissed; false when nothing is loaded. */
    public boolean show() {
        if (destroyed || !loaded) {
            return false;
        }
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        });
        // Dismissal is posted right after display, with no user action; in the SDK it follows the
        // user closing the ad.
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
