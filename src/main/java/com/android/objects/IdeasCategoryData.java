/*
 * Gson maps the category_id and category_name keys onto these two strings; absent keys leave them
 * null.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdeasCategoryData implements Serializable {


    @SerializedName(value = "category_id")
    public String category_id;

    @SerializedName(value = "category_name")
    public String category_name;

}
