/*
 * Maps each ad unit to a shared-preference key and reads the stored id on demand. The constants
 * are the pref names that MoreAppsStore.saveResponsePrefs writes from the server's app data. Until
 * a response is stored, every getter returns an empty string; after that, the next call returns
 * the new id. The instance holds no state, and every call reads the pref again.
 */
package com.lornenex.oldage.faceswap.config;

import android.content.Context;

import com.lornenex.oldage.faceswap.al.AppUtils;

/**
 * The ad unit ids. They are empty until the server's app data gives them; MoreAppsStore stores
 * them under these pref keys.
 */
public class AdConfig {
    /**
     * Renaming a key here also renames the pref the id is written under, so ids stored under the
     * old name are no longer read.
     */
    public static final String GOOGLE_APP_ID = "google_app_id";
    public static final String GOOGLE_BANNER_ID = "google_banner_id";
    public static final String GOOGLE_INTERSTITIAL_ID = "google_interstitial_id";
    public static final String GOOGLE_NATIVE_BANNER_ID = "google_native_banner_id";
    public static final String GOOGLE_NATIVE_ID = "google_native_id";
    public static final String GOOGLE_REWARD_VIDEO_ID = "google_reward_video_id";
    public static final String FACEBOOK_BANNER_ID = "facebook_banner_id";
    public static final String FACEBOOK_INTERSTITIAL_ID = "facebook_interstitial_id";
    public static final String FACEBOOK_NATIVE_BANNER_ID = "facebook_native_banner_id";
    public static final String FACEBOOK_NATIVE_ID = "facebook_native_id";

    /**
     * An absent key gives "", the same value saveResponsePrefs writes for a null id, so callers
     * only have one empty case to test.
     */
    private String id(Context context, String key) {
        return AppUtils.getStringPref(context, key, "");
    }

    public String getAdMobAppId(Context context) {
        return id(context, GOOGLE_APP_ID);
    }

    public String getGoogleBannerId(Context context) {
        return id(context, GOOGLE_BANNER_ID);
    }

    public String getGoogleInterstitialId(Context context) {
        return id(context, GOOGLE_INTERSTITIAL_ID);
    }

    public String getGoogleNativeBannerId(Context context) {
        return id(context, GOOGLE_NATIVE_BANNER_ID);
    }

    public String getGoogleNativeId(Context context) {
        return id(context, GOOGLE_NATIVE_ID);
    }

    /**
     * Reads the google_reward_video_id pref, even though the getter's name differs.
     */
    public String getRewardedAdUnitId(Context context) {
        return id(context, GOOGLE_REWARD_VIDEO_ID);
    }

    public String getFacebookBannerId(Context context) {
        return id(context, FACEBOOK_BANNER_ID);
    }

    public String getFacebookInterstitialId(Context context) {
        return id(context, FACEBOOK_INTERSTITIAL_ID);
    }

    public String getFacebookNativeBannerId(Context context) {
        return id(context, FACEBOOK_NATIVE_BANNER_ID);
    }

    public String getFacebookNativeId(Context context) {
        return id(context, FACEBOOK_NATIVE_ID);
    }
}
