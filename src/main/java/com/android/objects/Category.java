package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

import java.util.ArrayList;

/**
 * One page of idea images: statuscode 1 with the page in data, 0 when there are no more.
 */
public class Category {

    @JsonName(value = "data")
    public ArrayList<ImageData> imageData = new ArrayList<>();

    @JsonName(value = "statuscode")
    public int statuscode;

}
