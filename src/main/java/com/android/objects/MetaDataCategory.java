package com.android.objects;

import com.lornenex.oldage.faceswap.json.JsonName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Each field's initializer is the value it keeps when nothing is assigned. Every list starts
 * empty, not null, so a fresh instance can be iterated without a null check.
 */
public class MetaDataCategory implements Serializable {

    @com.lornenex.oldage.faceswap.json.JsonName(value = "impressions_interval")
    public long impressions_interval = 0;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "rewarded_video_ad_impressions_interval")
    public long rewarded_video_ad_impressions_interval = 0;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "direct_ad_error_count")
    public int direct_ad_error_count = 0;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "check_google_rewarded_video_ad")
    public int check_google_rewarded_video_ad = 0;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "check_previous_load_add_data")
    public int check_previous_load_add_data = 0;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "check_previous_load_banner_add_data")
    public int check_previous_load_banner_add_data = 0;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "check_previous_load_native_banner_add_data")
    public int check_previous_load_native_banner_add_data = 0;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "check_previous_load_native_add_data")
    public int check_previous_load_native_add_data = 0;

    /**
     * This counter starts at 7, while the other counters start at 0.
     */
    @com.lornenex.oldage.faceswap.json.JsonName(value = "clear_data_count")
    public int clear_data_count = 7;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "last_update_data_interval")
    public long last_update_data_interval = 0;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "facebook_start_activity_ad")
    public int facebook_start_activity_ad = 0;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "show_process_ad")
    public int show_process_ad = 0;

    /**
     * The three percentage fields each default to 2.
     */
    @com.lornenex.oldage.faceswap.json.JsonName(value = "interstitial_ad_percentage")
    public int interstitial_ad_percentage = 2;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "banner_ad_percentage")
    public int banner_ad_percentage = 2;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "native_banner_ad_percentage")
    public int native_banner_ad_percentage = 2;

    /**
     * The notification flag is an int that defaults to 1, while most other int flags default to 0.
     */
    @com.lornenex.oldage.faceswap.json.JsonName(value = "send_daily_notification")
    public int send_daily_notification = 1;

    @com.lornenex.oldage.faceswap.json.JsonName(value = "daily_notification_interval")
    public int daily_notification_interval = 1;

    /**
     * There is one id list for each network and ad format, and each starts empty.
     */
    @com.lornenex.oldage.faceswap.json.JsonName(value = "google_banner_id_data")
    public ArrayList<String> google_banner_id_data = new ArrayList<>();

    @com.lornenex.oldage.faceswap.json.JsonName(value = "google_interstitial_id_data")
    public ArrayList<String> google_interstitial_id_data = new ArrayList<>();

    @com.lornenex.oldage.faceswap.json.JsonName(value = "google_native_banner_id_data")
    public ArrayList<String> google_native_banner_id_data = new ArrayList<>();

    @com.lornenex.oldage.faceswap.json.JsonName(value = "google_native_id_data")
    public ArrayList<String> google_native_id_data = new ArrayList<>();

    @com.lornenex.oldage.faceswap.json.JsonName(value = "facebook_banner_id_data")
    public ArrayList<String> facebook_banner_id_data = new ArrayList<>();

    @com.lornenex.oldage.faceswap.json.JsonName(value = "facebook_interstitial_id_data")
    public ArrayList<String> facebook_interstitial_id_data = new ArrayList<>();

    @com.lornenex.oldage.faceswap.json.JsonName(value = "facebook_native_banner_id_data")
    public ArrayList<String> facebook_native_banner_id_data = new ArrayList<>();

    @com.lornenex.oldage.faceswap.json.JsonName(value = "facebook_native_id_data")
    public ArrayList<String> facebook_native_id_data = new ArrayList<>();

    @com.lornenex.oldage.faceswap.json.JsonName(value = "ad_display_activity_data")
    public ArrayList<String> ad_display_activity_data = new ArrayList<>();

    /**
     * The fully qualified and the imported JsonName are the same annotation type, so both
     * spellings behave alike.
     */
    @com.lornenex.oldage.faceswap.json.JsonName(value = "shayari_sub_category")
    public ArrayList<ShayariCategoryData> shayariSubCategoryDataArrayList = new ArrayList<>();

    @com.lornenex.oldage.faceswap.json.JsonName(value = "ideas_sub_category")
    public ArrayList<IdeasCategoryData> ideasSubCategoryDataArrayList = new ArrayList<>();

    /**
     * The six directory lists share DirectoryCategoryData as their element type.
     */
    @JsonName(value = "shayari_gallery_category")
    public ArrayList<DirectoryCategoryData> shayariGalleryCategoryDatas = new ArrayList<>();

    @JsonName(value = "stickers_category")
    public ArrayList<DirectoryCategoryData> stickerCategoryDatas = new ArrayList<>();

    @JsonName(value = "tattoos_category")
    public ArrayList<DirectoryCategoryData> tattooCategoryDatas = new ArrayList<>();

    @JsonName(value = "background_category")
    public ArrayList<DirectoryCategoryData> backgroundCategoryDatas = new ArrayList<>();

    @JsonName(value = "border_category")
    public ArrayList<DirectoryCategoryData> borderCategoryDatas = new ArrayList<>();


    @JsonName(value = "texture_category")
    public ArrayList<DirectoryCategoryData> textureCategoryDatas = new ArrayList<>();

}
