/*
 * Gson-mapped settings object whose fields are bound to JSON keys by @SerializedName. Initializers
 * serve as defaults: Gson builds the object through its no-argument constructor and leaves a field
 * untouched when its key is absent. Scalars default to 0 unless noted, and every list starts
 * empty, so a missing key never leaves a null list. The last eight lists hold nested category
 * records mapped by the same rules.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MetaDataCategory implements Serializable {

    /**
     * Long-typed, unlike most counters here, so values past the int range still parse.
     */
    @SerializedName(value = "impressions_interval")
    public long impressions_interval = 0;

    @SerializedName(value = "rewarded_video_ad_impressions_interval")
    public long rewarded_video_ad_impressions_interval = 0;

    @SerializedName(value = "direct_ad_error_count")
    public int direct_ad_error_count = 0;

    @SerializedName(value = "check_google_rewarded_video_ad")
    public int check_google_rewarded_video_ad = 0;

    @SerializedName(value = "check_previous_load_add_data")
    public int check_previous_load_add_data = 0;

    @SerializedName(value = "check_previous_load_banner_add_data")
    public int check_previous_load_banner_add_data = 0;

    @SerializedName(value = "check_previous_load_native_banner_add_data")
    public int check_previous_load_native_banner_add_data = 0;

    @SerializedName(value = "check_previous_load_native_add_data")
    public int check_previous_load_native_add_data = 0;

    /**
     * Defaults to 7, not 0, when the key is absent.
     */
    @SerializedName(value = "clear_data_count")
    public int clear_data_count = 7;

    @SerializedName(value = "last_update_data_interval")
    public long last_update_data_interval = 0;

    @SerializedName(value = "facebook_start_activity_ad")
    public int facebook_start_activity_ad = 0;

    @SerializedName(value = "show_process_ad")
    public int show_process_ad = 0;

    /**
     * This and the next two percentages default to 2; the value is stored as sent, with no range
     * check in this class.
     */
    @SerializedName(value = "interstitial_ad_percentage")
    public int interstitial_ad_percentage = 2;

    @SerializedName(value = "banner_ad_percentage")
    public int banner_ad_percentage = 2;

    @SerializedName(value = "native_banner_ad_percentage")
    public int native_banner_ad_percentage = 2;

    /**
     * This and daily_notification_interval default to 1 rather than 0.
     */
    @SerializedName(value = "send_daily_notification")
    public int send_daily_notification = 1;

    @SerializedName(value = "daily_notification_interval")
    public int daily_notification_interval = 1;

    /**
     * Each of these id_data keys is a JSON array of strings; when present, the list Gson parses
     * replaces the empty default.
     */
    @SerializedName(value = "google_banner_id_data")
    public ArrayList<String> google_banner_id_data = new ArrayList<>();

    @SerializedName(value = "google_interstitial_id_data")
    public ArrayList<String> google_interstitial_id_data = new ArrayList<>();

    @SerializedName(value = "google_native_banner_id_data")
    public ArrayList<String> google_native_banner_id_data = new ArrayList<>();

    @SerializedName(value = "google_native_id_data")
    public ArrayList<String> google_native_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_banner_id_data")
    public ArrayList<String> facebook_banner_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_interstitial_id_data")
    public ArrayList<String> facebook_interstitial_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_native_banner_id_data")
    public ArrayList<String> facebook_native_banner_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_native_id_data")
    public ArrayList<String> facebook_native_id_data = new ArrayList<>();

    @SerializedName(value = "ad_display_activity_data")
    public ArrayList<String> ad_display_activity_data = new ArrayList<>();

    @SerializedName(value = "shayari_sub_category")
    public ArrayList<ShayariCategoryData> shayariSubCategoryDataArrayList = new ArrayList<>();

    @SerializedName(value = "ideas_sub_category")
    public ArrayList<IdeasCategoryData> ideasSubCategoryDataArrayList = new ArrayList<>();

    /**
     * These six lists share DirectoryCategoryData elements; only their JSON keys tell them apart.
     */
    @SerializedName(value = "shayari_gallery_category")
    public ArrayList<DirectoryCategoryData> shayariGalleryCategoryDatas = new ArrayList<>();

    @SerializedName(value = "stickers_category")
    public ArrayList<DirectoryCategoryData> stickerCategoryDatas = new ArrayList<>();

    @SerializedName(value = "tattoos_category")
    public ArrayList<DirectoryCategoryData> tattooCategoryDatas = new ArrayList<>();

    @SerializedName(value = "background_category")
    public ArrayList<DirectoryCategoryData> backgroundCategoryDatas = new ArrayList<>();

    @SerializedName(value = "border_category")
    public ArrayList<DirectoryCategoryData> borderCategoryDatas = new ArrayList<>();


    @SerializedName(value = "texture_category")
    public ArrayList<DirectoryCategoryData> textureCategoryDatas = new ArrayList<>();

}
