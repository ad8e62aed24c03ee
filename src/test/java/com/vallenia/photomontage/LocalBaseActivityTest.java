/*
 * Exercises shared screen behaviour by opening CustomKeyboardActivity under Robolectric: storage
 * permission, actions held back by interstitials, banner fallback, and interstitial networks
 * taking turns. Each test first stores ad unit ids in preferences through AppUtils and then opens
 * the screen. It then idles the main looper so that queued ad callbacks run before anything is
 * asserted. Ad outcomes are read back from FirebaseAnalytics.events, a static list that tests
 * clear before the part they check. InterstitialAd.fillNextLoads decides whether the next
 * interstitial loads are filled.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.config.AdConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The base screen's jobs, run through the keyboard screen, which loads a native banner and an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class LocalBaseActivityTest {

    @After
    public void tearDown() {
        // fillNextLoads is static, so resetting it after every test stops one test's filled
        // interstitials from reaching the next.
        InterstitialAd.fillNextLoads(false);
    }

    private CustomKeyboardActivity open() {
        // setup() takes the screen through create, start and resume, so its ad loads have already
        // been queued when this returns.
        return Robolectric.buildActivity(CustomKeyboardActivity.class).setup().get();
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void storagePermissionIsAskedOnceThenExplained() {
        CustomKeyboardActivity activity = open();
        assertFalse(activity.hasStoragePermission());

        activity.requestStoragePermission(77);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(77, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Permission is still not granted after the first request, so the second call shows the
        // denial toast instead of asking again.
        activity.requestStoragePermission(78);
        assertEquals(activity.getString(R.string.msg_permission_denied), ShadowToast.getTextOfLatestToast());

        // Granting both permissions on the application is enough for the already open screen to
        // report true, so the check is made at call time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(activity.hasStoragePermission());
    }

    @Test
    public void actionRunsAtOnceWithoutAnInterstitial() {
        CustomKeyboardActivity activity = open();
        // No interstitial unit id is stored, so no interstitial is ready and processDirectAd runs
        // the action synchronously: the count is 1 without further idling.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicInteger runs = new AtomicInteger();
        activity.processDirectAd(runs::incrementAndGet);
        assertEquals(1, runs.get());
    }

    @Test
    public void actionRunsWhenTheFilledInterstitialCloses() {
        AppUtils.setStringPref(context(), AdConfig.GOOGLE_INTERSTITIAL_ID, "interstitial-unit");
        InterstitialAd.fillNextLoads(true);
        CustomKeyboardActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();

        AtomicInteger runs = new AtomicInteger();
        activity.processDirectAd(runs::incrementAndGet);
        // A filled interstitial is shown instead of the action running at once, and the show time
        // is stored as a positive value under previous_load_add_timemills.
        assertEquals(0, runs.get());
        assertTrue(AppUtils.getLongPref(context(), "previous_load_add_timemills", 0L) > 0L);
        // Idling again lets the shown ad close, and only then does the action run, exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
    }

    @Test
    public void unfilledBannersFallBackThroughBothNetworksThenHide() {
        AppUtils.setStringPref(context(), AdConfig.GOOGLE_NATIVE_BANNER_ID, "native-banner-unit");
        AppUtils.setStringPref(context(), AdConfig.FACEBOOK_NATIVE_BANNER_ID, "fb-native-banner-unit");
        AppUtils.setStringPref(context(), AdConfig.GOOGLE_BANNER_ID, "banner-unit");
        AppUtils.setStringPref(context(), AdConfig.FACEBOOK_BANNER_ID, "fb-banner-unit");
        // The list is static and would still hold events from earlier tests, so it is cleared
        // before opening.
        FirebaseAnalytics.events.clear();
        CustomKeyboardActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> adEvents = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.events) {
            adEvents.add(event.params.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        }
        // Earlier events, such as interstitial loads, may come first, so only the tail from the
        // first native banner failure is compared: ADM native banner, then FB native banner with
        // no fill, then ADM banner. After that the layout is left hidden and empty.
        assertEquals(Arrays.asList("ADM Native Banner 3", "FB Native Banner No fill", "ADM Banner 3"), adEvents.subList(adEvents.indexOf("ADM Native Banner 3"), adEvents.size()));
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        assertEquals(View.GONE, adLayout.getVisibility());
        assertEquals(0, adLayout.getChildCount());

        // A banner load started on its own asks the ADM banner and then the FB banner, and when
        // both fail the layout stays hidden.
        FirebaseAnalytics.events.clear();
        activity.loadBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[select_content Bundle[{content_type=ADM Banner 3}], select_content Bundle[{content_type=FB Banner No fill}]]", FirebaseAnalytics.events.toString());
        assertEquals(View.GONE, adLayout.getVisibility());
    }

    @Test
    public void interstitialNetworksTakeTurnsScreenByScreen() {
        AppUtils.setStringPref(context(), AdConfig.GOOGLE_INTERSTITIAL_ID, "interstitial-unit");
        AppUtils.setStringPref(context(), AdConfig.FACEBOOK_INTERSTITIAL_ID, "fb-interstitial-unit");
        StringBuilder firstAsked = new StringBuilder();
        // Opens four screens in turn and records which network's interstitial event comes first on
        // each: F for FB, G for any other.
        for (int i = 0; i < 4; i++) {
            FirebaseAnalytics.events.clear();
            open();
            shadowOf(Looper.getMainLooper()).idle();
            for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.events) {
                String type = event.params.getString(FirebaseAnalytics.Param.CONTENT_TYPE, "");
                if (type.contains("Interstitial")) {
                    firstAsked.append(type.startsWith("FB") ? "F" : "G");
                    break;
                }
            }
        }
        // FGFG shows that the first network alternates from screen to screen, starting with FB, so
        // the turn carries over after the previous screen has gone.
        assertEquals("FGFG", firstAsked.toString());
    }
}
