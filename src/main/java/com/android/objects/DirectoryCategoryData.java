/*
 * Gson maps three string keys, category_id, category_name and dir_path, onto these fields; any
 * absent key leaves its field null.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

public class DirectoryCategoryData {


    @SerializedName(value = "category_id")
    public String category_id;

    @SerializedName(value = "category_name")
    public String category_name;

    @SerializedName(value = "dir_path")
    public String dir_path;


}
