package com.lornenex.oldage.faceswap.al;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The ad gates and records the screens consult, and the server data they rest on.
 */
public class MoreAppsStore {
    public static final String TAG = "MoreAppsStore";
    static final String DIRECT_AD_ERRORS = "direct_ad_error_current_count";

    // ---- ad gates ----

    /** True once "impressions_interval" ms have passed since the last interstitial was shown. */
    public static boolean canAdImpressionsInterval(Context context) {
        long last = AppUtils.getLongPref(context, "previous_load_add_timemills", 0L);
        long interval = AppUtils.getLongPref(context, "impressions_interval", 0L);
        return System.currentTimeMillis() - last >= interval;
    }

    /**
     * False while the ad-free time earned by rewarded videos lasts. When it has run out, the
     * earned time starts again from nothing.
     */
    public static boolean canAdRewardVideoImpressionsInterval(Context context) {
        long earned = AppUtils.getLongPref(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        long since = System.currentTimeMillis() - AppUtils.getLongPref(context, "rewarded_video_ad_previous_load_add_timemills", 0L);
        if (since < earned) {
            return false;
        }
        if (earned != 0L) {
            AppUtils.setLongPref(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        }
        return true;
    }

    /** False once interstitial loads have failed "direct_ad_error_count" times in a row (0: no limit). */
    public static boolean canShowDirectAd(Context context) {
        int limit = AppUtils.getIntPref(context, "direct_ad_error_count", 0);
        return limit <= 0 || AppUtils.getIntPref(context, DIRECT_AD_ERRORS, 0) < limit;
    }

    /** True when the server lists no screens for interstitials, or lists this one. */
    public static boolean canShowDisplayActivityAd(Context context) {
        String screens = AppUtils.getStringPref(context, "ad_display_activity_data", "");
        if (screens.isEmpty()) {
            return true;
        }
        try {
            JSONArray list = new JSONArray(screens);
            if (list.length() == 0) {
                return true;
            }
            String name = context.getClass().getSimpleName();
            for (int i = 0; i < list.length(); i++) {
                if (name.equals(list.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return false;
    }

    // ---- ad records ----

    public static void onCheckProcessAd(Context context) {
        advance(context, "interstitial_ad_loading_generate_count");
    }

    public static void onBannerLoaded(Context context) {
        advance(context, "banner_ad_loading_generate_count");
    }

    public static void onNativeBannerLoaded(Context context) {
        advance(context, "native_banner_ad_loading_generate_count");
    }

    public static void onFacebookBannerFailed(Context context) {
        Logger.logDebug(TAG, "Facebook banner failed");
    }

    public static void onGoogleBannerFailed(Context context) {
        Logger.logDebug(TAG, "Google banner failed");
    }

    public static void onFacebookNativeBannerFailed(Context context) {
        Logger.logDebug(TAG, "Facebook native banner failed");
    }

    public static void onGoogleNativeBannerFailed(Context context) {
        Logger.logDebug(TAG, "Google native banner failed");
    }

    public static void onFacebookInterstitialFailed(Context context) {
        advance(context, DIRECT_AD_ERRORS);
    }

    public static void onGoogleInterstitialFailed(Context context) {
        advance(context, DIRECT_AD_ERRORS);
    }

    /** A shown interstitial ends the run of failed loads. */
    public static void markInterstitialShown(Context context) {
        AppUtils.setIntPref(context, DIRECT_AD_ERRORS, 0);
    }

    public static void saveInterstitialShowState(Context context) {
        advance(context, "interstitial_show_count");
    }

    private static void advance(Context context, String key) {
        AppUtils.setIntPref(context, key, AppUtils.getIntPref(context, key, 1) + 1);
    }
}
