// Stand-in for Google Mobile Ads' AdSize: the four banner sizes the app asks for.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");
    public static final AdSize LARGE_BANNER = new AdSize("LARGE_BANNER");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize("MEDIUM_RECTANGLE");

    /**
     * Unlike the SDK's AdSize, no width or height is kept.
     */
    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
