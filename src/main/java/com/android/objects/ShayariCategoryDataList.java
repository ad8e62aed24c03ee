/*
 * Gson envelope whose data array fills shayariCategoryDatas, beside msg and statuscode; statuscode
 * is 0 and the list empty when their keys are absent.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ShayariCategoryDataList implements Serializable {


    @SerializedName(value = "data")
    public ArrayList<ShayariCategoryData> shayariCategoryDatas = new ArrayList<>();

    @SerializedName(value = "msg")
    public String msg;

    @SerializedName(value = "statuscode")
    public int statuscode;

}
