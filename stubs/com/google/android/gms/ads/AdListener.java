// Stand-in for Google Mobile Ads' AdListener: a concrete class whose callbacks do nothing until overridden.
package com.google.android.gms.ads;

/**
 * Not abstract here, unlike the SDK's AdListener, which is abstract.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
