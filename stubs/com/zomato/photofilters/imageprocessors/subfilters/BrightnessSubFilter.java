// Stand-in for Zomato photofilters' BrightnessSubFilter: adds the brightness (-255..255) to each channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.PixelSubFilter;

public class BrightnessSubFilter extends PixelSubFilter {

    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void apply(int[] rgb) {
        for (int c = 0; c < 3; c++) {
            rgb[c] += brightness;
        }
    }
}
