// Stand-in for Facebook Audience Network's NativeBannerAdView: render returns an empty View of the type's height in the attributes' background colour.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeBannerAdView {

    public enum Type {
        /**
         * Only HEIGHT_100 here; the SDK's Type also offers 50 and 120 dp heights.
         */
        HEIGHT_100(100);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private NativeBannerAdView() {
    }

    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        FrameLayout view = new FrameLayout(context);
        view.setMinimumHeight((int) (type.heightDp * context.getResources().getDisplayMetrics().density));
        if (attributes != null) {
            view.setBackgroundColor(attributes.backgroundColor);
        }
        return view;
    }
}
