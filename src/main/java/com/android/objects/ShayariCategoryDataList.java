package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * It has the same shape as IdeasCategoryDataList: a data list, msg and statuscode.
 */
public class ShayariCategoryDataList implements Serializable {


    @JsonName(value = "data")
    public ArrayList<ShayariCategoryData> shayariCategoryDatas = new ArrayList<>();

    @JsonName(value = "msg")
    public String msg;

    @JsonName(value = "statuscode")
    public int statuscode;

}
