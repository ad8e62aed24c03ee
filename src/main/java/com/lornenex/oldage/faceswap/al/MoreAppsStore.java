/*
 * Keeps the ad gates, the ad counters and the more-apps list, using shared preferences read
 * through AppUtils and static lists. The gates read prefs that saveResponsePrefs writes from the
 * server's app data, plus counters that the record methods bump. Until a response is stored, all
 * four gates answer true. The more-apps list is built in a fixed order: loadCachedApps or
 * loadDefaultApps fill loadedApps, then initAppList, removeInvalidApps, filterInstalledApps,
 * sortApps and addLocalApps reshape appList, and getAppList hands out a copy. The lists are
 * static, so every screen in the process shares them.
 */
package com.lornenex.oldage.faceswap.al;

import android.content.Context;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.lornenex.oldage.faceswap.config.AdConfig;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The ad gates and records the screens consult, and the server data they rest on.
 */
public class MoreAppsStore {
    public static final String TAG = "MoreAppsStore";
    /**
     * Counts interstitial loads that failed since the last shown interstitial or the last parsed
     * meta data; canShowDirectAd compares it with "direct_ad_error_count".
     */
    static final String DIRECT_AD_ERRORS = "direct_ad_error_current_count";

    // ---- ad gates ----

    /** True once "impressions_interval" ms have passed since the last interstitial was shown. */
    public static boolean canAdImpressionsInterval(Context context) {
        long last = AppUtils.getLongPref(context, "previous_load_add_timemills", 0L);
        long interval = AppUtils.getLongPref(context, "impressions_interval", 0L);
        // Example: an interstitial last shown at 1,000 ms, an interval of 30,000 and now at 20,000
        // give 19,000 < 30,000, so false. With nothing stored, both prefs read 0 and the gate is
        // open.
        return System.currentTimeMillis() - last >= interval;
    }

    /**
     * False while the ad-free time earned by rewarded videos lasts. When it has run out, the
     * earned time starts again from nothing.
     */
    public static boolean canAdRewardVideoImpressionsInterval(Context context) {
        long earned = AppUtils.getLongPref(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        long since = System.currentTimeMillis() - AppUtils.getLongPref(context, "rewarded_video_ad_previous_load_add_timemills", 0L);
        // Example: 60,000 ms earned, the last reward at 10,000 and now at 50,000 give 40,000 <
        // 60,000, so ads stay off.
        if (since < earned) {
            return false;
        }
        // Writing only when something was earned saves a pref write on every later call once the
        // time is used up.
        if (earned != 0L) {
            AppUtils.setLongPref(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        }
        return true;
    }

    /** False once interstitial loads have failed "direct_ad_error_count" times in a row (0: no limit). */
    public static boolean canShowDirectAd(Context context) {
        // Example: with a limit of 3 and the counter at 3 this is false until
        // markInterstitialShown or newly parsed meta data sets the counter back to 0.
        int limit = AppUtils.getIntPref(context, "direct_ad_error_count", 0);
        return limit <= 0 || AppUtils.getIntPref(context, DIRECT_AD_ERRORS, 0) < limit;
    }

    /** True when the server lists no screens for interstitials, or lists this one. */
    public static boolean canShowDisplayActivityAd(Context context) {
        String screens = AppUtils.getStringPref(context, "ad_display_activity_data", "");
        // Nothing stored yet, because no meta data was parsed, leaves interstitials allowed on
        // every screen.
        if (screens.isEmpty()) {
            return true;
        }
        try {
            JSONArray list = new JSONArray(screens);
            if (list.length() == 0) {
                return true;
            }
            // The match uses the context's own class name, so context must be the activity itself;
            // an application context matches no listed screen.
            String name = context.getClass().getSimpleName();
            for (int i = 0; i < list.length(); i++) {
                if (name.equals(list.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // Stored text that is not a JSON array is logged, and control falls through to false,
            // which turns interstitials off on every screen.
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

    /**
     * Banner and native banner failures are only logged; only interstitial failures feed the
     * counter that canShowDirectAd checks.
     */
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
        // Failures from either network add to the same run, so the limit covers both together.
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
        // Read, add one, write back. A key never written reads as 1, so its first advance stores
        // 2; after markInterstitialShown sets 0, the next advance stores 1.
        AppUtils.setIntPref(context, key, AppUtils.getIntPref(context, key, 1) + 1);
    }

    // ---- server data: the stored app-data response and the more-apps list ----

    /** The related apps of the stored response, as loaded. */
    private static final ArrayList<MoreAppData> loadedApps = new ArrayList<>();
    /** The list the home screen shows, rebuilt from loadedApps by the steps below. */
    private static final ArrayList<MoreAppData> appList = new ArrayList<>();
    /** Apps of the list already on the device; they go to the end of the list. */
    private static final ArrayList<MoreAppData> localApps = new ArrayList<>();
    /**
     * Set only by loadCachedApps, cleared by clearCache and loadDefaultApps, and reported by
     * hasNewApps.
     */
    private static boolean newApps;

    public static void clearCache(Context context) {
        // Empties only loadedApps; appList and localApps keep the last built list until
        // initAppList runs.
        loadedApps.clear();
        newApps = false;
    }

    /**
     * Called right after a fresh response was stored under "last_responce_data": writes the prefs
     * the screens and the ad code read, and takes its related apps.
     */
    public static void loadCachedApps(Context context) {
        ResponseApp response = readStoredResponse(context);
        if (response != null) {
            saveResponsePrefs(context, response);
            // Adds without clearing, so a second call without clearCache in between holds each app
            // twice.
            loadedApps.addAll(response.moreAppDataArrayList);
            newApps = true;
        }
    }

    /** The related apps of the stored response, whose prefs were written when it was stored. */
    public static void loadDefaultApps(Context context) {
        // Clearing first gives one copy of each app however often this runs, and marks the list as
        // not new.
        loadedApps.clear();
        newApps = false;
        ResponseApp response = readStoredResponse(context);
        if (response != null) {
            loadedApps.addAll(response.moreAppDataArrayList);
        }
    }

    public static void initAppList(Context context) {
        appList.clear();
        // Also drops apps left in localApps by an earlier build that did not reach addLocalApps,
        // so the new list starts only from loadedApps.
        localApps.clear();
        appList.addAll(loadedApps);
    }

    /** Drops entries without a package or a name, and this app itself. */
    public static void removeInvalidApps(Context context) {
        // Walks backwards so a removal does not shift entries still to be checked. This must run
        // before filterInstalledApps and sortApps, which read package_name and app_name without
        // null checks.
        for (int i = appList.size() - 1; i >= 0; i--) {
            MoreAppData app = appList.get(i);
            if (app == null || isEmpty(app.package_name) || isEmpty(app.app_name) || app.package_name.equals(context.getPackageName())) {
                appList.remove(i);
            }
        }
    }

    /** Sets the installed apps aside; addLocalApps puts them back at the end. */
    public static void filterInstalledApps(Context context) {
        for (int i = appList.size() - 1; i >= 0; i--) {
            if (AppUtils.isAppInstalled(context, appList.get(i).package_name)) {
                // Walking from the end and inserting at index 0 keeps localApps in the same
                // relative order the apps had in appList.
                localApps.add(0, appList.remove(i));
            }
        }
    }

    public static void sortApps(Context context) {
        // The two halves are sorted separately by name, ignoring case, so after addLocalApps the
        // apps not installed come first, A to Z, then the installed ones, A to Z.
        Collections.sort(appList, (a, b) -> a.app_name.compareToIgnoreCase(b.app_name));
        Collections.sort(localApps, (a, b) -> a.app_name.compareToIgnoreCase(b.app_name));
    }

    public static void addLocalApps(Context context) {
        appList.addAll(localApps);
        localApps.clear();
    }

    public static ArrayList<MoreAppData> getAppList(Context context) {
        // Returns a copy, so callers can change what they get without touching the store's list.
        return new ArrayList<>(appList);
    }

    /** True when the list was last loaded from a freshly fetched response. */
    public static boolean hasNewApps(Context context) {
        return newApps;
    }

    private static ResponseApp readStoredResponse(Context context) {
        // An empty value means nothing is stored and a parse failure is logged; both give null,
        // which loadCachedApps and loadDefaultApps treat as no apps.
        String stored = AppUtils.getStringPref(context, "last_responce_data", "");
        if (stored.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(stored, ResponseApp.class);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * meta_data is kept as the string it came as; its int flags are stored as the booleans the
     * readers read, its intervals as longs (last_update_data_interval in hours, the ad intervals in
     * ms) and its counts and percentages as ints. Fresh app data starts the run of failed
     * interstitial loads again.
     */
    private static void saveResponsePrefs(Context context, ResponseApp response) {
        AppUtils.setIntPref(context, "add_data", response.add_data);
        AppUtils.setStringPref(context, "category_id", orEmpty(response.category_id));
        AppUtils.setStringPref(context, "shayari_category_id", orEmpty(response.shayari_category_id));
        AppUtils.setStringPref(context, AdConfig.GOOGLE_APP_ID, orEmpty(response.google_app_id));
        AppUtils.setStringPref(context, AdConfig.GOOGLE_BANNER_ID, orEmpty(response.google_banner_id));
        AppUtils.setStringPref(context, AdConfig.GOOGLE_INTERSTITIAL_ID, orEmpty(response.google_interstitial_id));
        AppUtils.setStringPref(context, AdConfig.GOOGLE_NATIVE_BANNER_ID, orEmpty(response.google_native_banner_id));
        AppUtils.setStringPref(context, AdConfig.GOOGLE_NATIVE_ID, orEmpty(response.google_native_id));
        AppUtils.setStringPref(context, AdConfig.GOOGLE_REWARD_VIDEO_ID, orEmpty(response.google_reward_video_id));
        AppUtils.setStringPref(context, AdConfig.FACEBOOK_BANNER_ID, orEmpty(response.facebook_banner_id));
        AppUtils.setStringPref(context, AdConfig.FACEBOOK_INTERSTITIAL_ID, orEmpty(response.facebook_interstitial_id));
        AppUtils.setStringPref(context, AdConfig.FACEBOOK_NATIVE_BANNER_ID, orEmpty(response.facebook_native_banner_id));
        AppUtils.setStringPref(context, AdConfig.FACEBOOK_NATIVE_ID, orEmpty(response.facebook_native_id));
        // The raw text is stored before parsing, so it is kept even when it fails to parse; with
        // empty or unparseable meta data, the interval, count and flag prefs keep their earlier
        // values.
        AppUtils.setStringPref(context, "meta_data", orEmpty(response.meta_data));
        if (isEmpty(response.meta_data)) {
            return;
        }
        MetaDataCategory meta;
        try {
            meta = new Gson().fromJson(response.meta_data, MetaDataCategory.class);
        } catch (Exception e) {
            Logger.logException(e);
            return;
        }
        AppUtils.setLongPref(context, "impressions_interval", meta.impressions_interval);
        AppUtils.setLongPref(context, "rewarded_video_ad_impressions_interval", meta.rewarded_video_ad_impressions_interval);
        AppUtils.setLongPref(context, "last_update_data_interval", meta.last_update_data_interval);
        AppUtils.setIntPref(context, "clear_data_count", meta.clear_data_count);
        AppUtils.setIntPref(context, "direct_ad_error_count", meta.direct_ad_error_count);
        AppUtils.setIntPref(context, DIRECT_AD_ERRORS, 0);
        AppUtils.setIntPref(context, "interstitial_ad_percentage", meta.interstitial_ad_percentage);
        AppUtils.setIntPref(context, "banner_ad_percentage", meta.banner_ad_percentage);
        AppUtils.setIntPref(context, "native_banner_ad_percentage", meta.native_banner_ad_percentage);
        // Any non-zero int is stored as true.
        AppUtils.setBooleanPref(context, "check_google_rewarded_video_ad", meta.check_google_rewarded_video_ad != 0);
        AppUtils.setBooleanPref(context, "check_previous_load_add_data", meta.check_previous_load_add_data != 0);
        AppUtils.setBooleanPref(context, "check_previous_load_banner_add_data", meta.check_previous_load_banner_add_data != 0);
        AppUtils.setBooleanPref(context, "check_previous_load_native_banner_add_data", meta.check_previous_load_native_banner_add_data != 0);
        AppUtils.setBooleanPref(context, "check_previous_load_native_add_data", meta.check_previous_load_native_add_data != 0);
        AppUtils.setBooleanPref(context, "facebook_start_activity_ad", meta.facebook_start_activity_ad != 0);
        AppUtils.setBooleanPref(context, "show_process_ad", meta.show_process_ad != 0);
        // Stored as JSON array text for canShowDisplayActivityAd to parse back.
        AppUtils.setStringPref(context, "ad_display_activity_data", new JSONArray(meta.ad_display_activity_data).toString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Keeps null out of the string prefs, so readers get "", the same as for a key never written.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
