// Stand-in for Zomato photofilters' Filter (with the name the app's filter pack gives each filter): runs its
// sub-filters in order over the bitmap, in Java instead of the library's native code.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private final String name;
    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Works on the mutable bitmap it is given and returns it; a filter with no sub-filters leaves it as it is. */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap outputImage = inputImage;
        // The library's processFilter returns a null input without running any step and retries a
        // step once after an OutOfMemoryError; this loop does neither.
        for (SubFilter subFilter : subFilters) {
            outputImage = subFilter.process(outputImage);
        }
        return outputImage;
    }
}
