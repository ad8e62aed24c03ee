package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShayariData implements Serializable {


    @SerializedName(value = "image")
    public String image;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "short_description")
    public String short_description;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "story_id")
    public String story_id;

    /**
     * These two fields have no SerializedName key, so they are set in code. They default to false and an
     * empty string, not null.
     */
    public boolean is_favourite = false;

    public String shayari_category = "";

}
