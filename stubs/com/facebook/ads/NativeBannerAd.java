// Stand-in for Facebook Audience Network's NativeBannerAd: never loaded; every load answers "no fill".
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
