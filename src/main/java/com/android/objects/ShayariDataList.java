package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This holds ShayariData items; the list starts empty, not null.
 */
public class ShayariDataList implements Serializable {


    @JsonName(value = "data")
    public ArrayList<ShayariData> shayariDatas = new ArrayList<>();

    @JsonName(value = "msg")
    public String msg;

    @JsonName(value = "statuscode")
    public int statuscode;


}
