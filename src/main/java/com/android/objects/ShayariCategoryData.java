/*
 * Gson maps the id and name keys onto these two strings; absent keys leave them null.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShayariCategoryData implements Serializable {


    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

}
