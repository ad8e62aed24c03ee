// Stand-in for Zomato photofilters' SaturationSubfilter: 0 gives grey, 1 leaves the colours, above 1 strengthens them.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.PixelSubFilter;

public class SaturationSubfilter extends PixelSubFilter {

    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    protected void apply(int[] rgb) {
        float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        for (int c = 0; c < 3; c++) {
            rgb[c] = Math.round(grey + (rgb[c] - grey) * level);
        }
    }
}
