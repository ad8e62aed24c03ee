package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

import java.io.Serializable;

/**
 * Both strings are null until they are assigned.
 */
public class IdeasCategoryData implements Serializable {


    @JsonName(value = "category_id")
    public String category_id;

    @JsonName(value = "category_name")
    public String category_name;

}
