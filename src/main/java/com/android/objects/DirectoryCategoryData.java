package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

/**
 * Unlike the other category models in this package, this class is not Serializable.
 */
public class DirectoryCategoryData {


    @JsonName(value = "category_id")
    public String category_id;

    @JsonName(value = "category_name")
    public String category_name;

    @JsonName(value = "dir_path")
    public String dir_path;


}
