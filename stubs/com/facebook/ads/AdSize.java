// Stand-in for Facebook Audience Network's AdSize: the two banner sizes the app asks for.
package com.facebook.ads;

public class AdSize {

    /**
     * The SDK's AdSize also has RECTANGLE_HEIGHT_250 and getHeight().
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    @Override
    public String toString() {
        return "BANNER_HEIGHT_" + heightDp;
    }
}
