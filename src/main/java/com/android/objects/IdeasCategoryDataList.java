package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The data list starts empty, not null, and statuscode starts at 0.
 */
public class IdeasCategoryDataList implements Serializable {


    @JsonName(value = "data")
    public ArrayList<IdeasCategoryData> ideasCategoryDatas = new ArrayList<>();

    @JsonName(value = "msg")
    public String msg;

    @JsonName(value = "statuscode")
    public int statuscode;

}
