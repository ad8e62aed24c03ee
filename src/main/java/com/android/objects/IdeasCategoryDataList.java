/*
 * Gson envelope whose data array fills ideasCategoryDatas beside msg and statuscode; with no data
 * key the list stays empty, not null.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class IdeasCategoryDataList implements Serializable {


    @SerializedName(value = "data")
    public ArrayList<IdeasCategoryData> ideasCategoryDatas = new ArrayList<>();

    @SerializedName(value = "msg")
    public String msg;

    @SerializedName(value = "statuscode")
    public int statuscode;

}
