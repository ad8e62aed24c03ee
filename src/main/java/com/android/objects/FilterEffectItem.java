package com.android.objects;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * This is a plain holder with no SerializedName keys, so it is filled in code.
 */
public class FilterEffectItem {

    public Filter filter;
    public String filterName;
    public String image;

}
