/*
 * Gson-mapped response object; several fields differ from their JSON keys, so match fields to JSON
 * by the @SerializedName value. The three ints at the top default to 0 and the related list starts
 * empty when their keys are absent; other fields stay null or 0.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseApp implements Serializable {


    /**
     * The key is ad_data while the field is add_data.
     */
    @SerializedName(value = "ad_data")
    public int add_data = 0;

    @SerializedName(value = "interstitial_position")
    public int interstitial_position = 0;

    @SerializedName(value = "direct_position")
    public int direct_position = 0;

    @SerializedName(value = "related")
    public ArrayList<MoreAppData> moreAppDataArrayList = new ArrayList<>();


    @SerializedName(value = "google_app_id")
    public String google_app_id;

    @SerializedName(value = "google_banner_id")
    public String google_banner_id;

    @SerializedName(value = "google_interstitial_id")
    public String google_interstitial_id;

    @SerializedName(value = "google_native_banner_id")
    public String google_native_banner_id;

    @SerializedName(value = "google_native_id")
    public String google_native_id;

    @SerializedName(value = "facebook_banner_id")
    public String facebook_banner_id;

    @SerializedName(value = "facebook_interstitial_id")
    public String facebook_interstitial_id;

    @SerializedName(value = "facebook_native_banner_id")
    public String facebook_native_banner_id;

    @SerializedName(value = "facebook_native_id")
    public String facebook_native_id;


    /**
     * Keys here do not match field names: update_app_url fills update_url, is_update fills
     * update_app, current_app_version fills current_version_code.
     */
    @SerializedName(value = "update_app_url")
    public String update_url;

    @SerializedName(value = "is_update")
    public int update_app;

    @SerializedName(value = "current_app_version")
    public int current_version_code;


    @SerializedName(value = "google_reward_video_id")
    public String google_reward_video_id;

    @SerializedName(value = "token")
    public String token;

    /**
     * Typed as String, so Gson reads this key as a string value, not as a nested object.
     */
    @SerializedName(value = "meta_data")
    public String meta_data;

    @SerializedName(value = "category_id")
    public String category_id;

    @SerializedName(value = "shayari_category_id")
    public String shayari_category_id;

    @SerializedName(value = "statuscode")
    public int statuscode;
}
