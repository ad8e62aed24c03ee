/*
 * Builds a fresh list of six photofilters Filter objects on every call, always in the same order:
 * Bright, Contrast, Mono, Vivid, Warm, Cool. Each filter's sub-filters are applied in the order
 * they were added, so Vivid raises saturation before it adds contrast.
 */
package com.lornenex.oldage.faceswap.filters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's filter pack. Each name is also the preview asset Filters/&lt;name&gt;.jpg.
 */
public class FilterProvider {

    public static List<Filter> getFilters(Context context) {
        List<Filter> filters = new ArrayList<>();

        Filter bright = new Filter("Bright");
        bright.addSubFilter(new BrightnessSubFilter(40));
        filters.add(bright);

        Filter contrast = new Filter("Contrast");
        contrast.addSubFilter(new ContrastSubFilter(1.5f));
        filters.add(contrast);

        Filter mono = new Filter("Mono");
        // A saturation of 0 removes all colour and gives a grey image.
        mono.addSubFilter(new SaturationSubfilter(0f));
        filters.add(mono);

        Filter vivid = new Filter("Vivid");
        vivid.addSubFilter(new SaturationSubfilter(1.6f));
        vivid.addSubFilter(new ContrastSubFilter(1.2f));
        filters.add(vivid);

        Filter warm = new Filter("Warm");
        // Warm and Cool use the same overlay depth of 60 and swap the signs of the red and blue
        // shifts: +0.5 red and -0.3 blue here, -0.3 red and +0.5 blue below.
        warm.addSubFilter(new ColorOverlaySubFilter(60, 0.5f, 0.2f, -0.3f));
        filters.add(warm);

        Filter cool = new Filter("Cool");
        cool.addSubFilter(new ColorOverlaySubFilter(60, -0.3f, 0.1f, 0.5f));
        filters.add(cool);
        return filters;
    }
}
