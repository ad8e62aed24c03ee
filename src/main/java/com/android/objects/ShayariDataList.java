/*
 * Gson envelope: the data array fills shayariDatas with ShayariData items, beside msg and
 * statuscode; the list starts empty rather than null.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ShayariDataList implements Serializable {


    @SerializedName(value = "data")
    public ArrayList<ShayariData> shayariDatas = new ArrayList<>();

    @SerializedName(value = "msg")
    public String msg;

    @SerializedName(value = "statuscode")
    public int statuscode;


}
