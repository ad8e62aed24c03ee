// Stand-in for Zomato photofilters' ColorOverlaySubFilter: adds depth times each channel's factor to that channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.PixelSubFilter;

public class ColorOverlaySubFilter extends PixelSubFilter {

    private final float[] added;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.added = new float[]{depth * red, depth * green, depth * blue};
    }

    @Override
    protected void apply(int[] rgb) {
        for (int c = 0; c < 3; c++) {
            rgb[c] = Math.round(rgb[c] + added[c]);
        }
    }
}
