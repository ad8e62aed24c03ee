// Stand-in for Facebook Audience Network's NativeAdBase, the common part of NativeAd and NativeBannerAd: never loaded; every load answers "no fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdBase implements Ad {

    private NativeAdListener listener;
    private boolean destroyed;

    NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Answers onError(NO_FILL) later, on the main thread; a destroyed ad gets no answer. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        // Always false here, while the real NativeAdBase reports true once an ad has loaded.
        return false;
    }

    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
