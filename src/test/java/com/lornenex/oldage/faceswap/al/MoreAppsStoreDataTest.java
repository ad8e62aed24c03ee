/*
 * Stores one response under "last_responce_data", runs the store's steps on it, then checks both
 * what was written to preferences and the app list that results.
 */
package com.lornenex.oldage.faceswap.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.objects.MoreAppData;
import com.lornenex.oldage.faceswap.config.AdConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The home screen's steps after a fresh response was stored, as SplashActivity runs them. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsStoreDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one "related" entry holding only a package name and an app name.
     */
    private static JSONObject app(String packageName, String name) throws Exception {
        return new JSONObject().put("package_name", packageName).put("app_name", name);
    }

    @Test
    public void storedResponseBecomesTypedPrefsAndAnOrderedList() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers com.example.installed with the package manager, so filterInstalledApps meets
        // an installed app.
        shadowOf(context.getPackageManager()).installPackage(installed);
        // meta_data is itself a JSON string inside the response, and its 1 and 0 flags should come
        // back as true and false.
        String meta = new JSONObject().put("check_google_rewarded_video_ad", 1).put("facebook_start_activity_ad", 0)
                .put("rewarded_video_ad_impressions_interval", 600000)
                .put("ad_display_activity_data", new JSONArray().put("MainActivity")).toString();
        // Five entries: two ordinary ones, one installed, one with an empty package, and one
        // naming this app's own package.
        JSONArray related = new JSONArray().put(app("com.example.beta", "Beta")).put(app("com.example.installed", "Installed"))
                .put(app("", "No package")).put(app(context.getPackageName(), "This app")).put(app("com.example.alpha", "alpha"));
        AppUtils.setStringPref(context, "last_responce_data", new JSONObject().put("statuscode", 1).put("ad_data", 2)
                .put("google_reward_video_id", "reward-1").put("meta_data", meta).put("related", related).toString());

        MoreAppsStore.clearCache(context);
        MoreAppsStore.loadCachedApps(context);
        MoreAppsStore.initAppList(context);
        MoreAppsStore.removeInvalidApps(context);
        MoreAppsStore.filterInstalledApps(context);
        MoreAppsStore.sortApps(context);
        MoreAppsStore.addLocalApps(context);

        // Each default passed to a getter differs from the expected value, so a pass proves the
        // value was written. 600000 is read back as a long, and the response's ad_data of 2 is
        // read under "add_data".
        assertTrue(AppUtils.getBooleanPref(context, "check_google_rewarded_video_ad", false));
        assertFalse(AppUtils.getBooleanPref(context, "facebook_start_activity_ad", true));
        assertEquals(600000L, AppUtils.getLongPref(context, "rewarded_video_ad_impressions_interval", 0L));
        assertEquals(2, AppUtils.getIntPref(context, "add_data", 1));
        assertEquals(meta, AppUtils.getStringPref(context, "meta_data", ""));
        assertEquals("reward-1", new AdConfig().getRewardedAdUnitId(context));
        assertFalse(MoreAppsStore.canShowDisplayActivityAd(context));
        List<String> names = new ArrayList<>();
        for (MoreAppData data : MoreAppsStore.getAppList(context)) {
            names.add(data.app_name);
        }
        // Only three names remain: the empty package and this app's own package are dropped, while
        // the installed app is kept. "alpha" before "Beta" shows that the order ignores case,
        // since plain String order would put capital B first.
        assertEquals("[alpha, Beta, Installed]", names.toString());
        assertTrue(MoreAppsStore.hasNewApps(context));

    }
}
