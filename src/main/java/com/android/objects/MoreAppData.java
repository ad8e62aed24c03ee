package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

/**
 * This is an element of ResponseApp's related list; all four strings start null.
 */
public class MoreAppData {


    @JsonName(value = "app_icon_url")
    public String app_icon_url;

    @JsonName(value = "banner_url")
    public String banner_url;


    @JsonName(value = "package_name")
    public String package_name;


    @JsonName(value = "app_name")
    public String app_name;
}
