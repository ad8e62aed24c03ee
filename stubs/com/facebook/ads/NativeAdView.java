// Stand-in for Facebook Audience Network's NativeAdView: render returns an empty View in the attributes' background colour.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd ad, NativeAdViewAttributes attributes) {
        FrameLayout view = new FrameLayout(context);
        if (attributes != null) {
            view.setBackgroundColor(attributes.backgroundColor);
        }
        return view;
    }
}
