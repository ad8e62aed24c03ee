/*
 * Gson fills these fields. A reply without data keeps the empty list, and one without statuscode
 * leaves 0.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of idea images: statuscode 1 with the page in data, 0 when there are no more.
 */
public class Category {

    @SerializedName(value = "data")
    public ArrayList<ImageData> imageData = new ArrayList<>();

    @SerializedName(value = "statuscode")
    public int statuscode;

}
