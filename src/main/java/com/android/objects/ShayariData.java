package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

import java.io.Serializable;

public class ShayariData implements Serializable {


    @JsonName(value = "image")
    public String image;

    @JsonName(value = "description")
    public String description;

    @JsonName(value = "short_description")
    public String short_description;

    @JsonName(value = "title")
    public String title;

    @JsonName(value = "story_id")
    public String story_id;

    /**
     * These two fields have no JsonName key, so they are set in code. They default to false and an
     * empty string, not null.
     */
    public boolean is_favourite = false;

    public String shayari_category = "";

}
