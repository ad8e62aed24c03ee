// Stand-in for Zomato photofilters' SubFilter: one step of a Filter, changing the bitmap's pixels in place.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    /**
     * The library's interface also declares getTag and setTag.
     */
    Bitmap process(Bitmap inputImage);
}
