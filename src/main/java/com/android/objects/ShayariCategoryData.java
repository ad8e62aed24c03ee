package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

import java.io.Serializable;

/**
 * This is the element type of the shayari category lists; id and name start null.
 */
public class ShayariCategoryData implements Serializable {


    @JsonName(value = "id")
    public String id;

    @JsonName(value = "name")
    public String name;

}
