/*
 * Tests StartActivity, the launcher screen. It opens SplashActivity for result under code 9824 one
 * second after launch, or at once when the splash image is tapped, and it finishes itself only
 * when home returns RESULT_OK. The first test also builds home from that intent to check that it
 * logs a VIEW_ITEM event whose content type is the notify_open extra, and that leaving it takes
 * two back presses. FirebaseAnalytics.events is a static list, so clearEvents empties it after
 * every test.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lornenex.oldage.faceswap.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @After
    public void clearEvents() {
        FirebaseAnalytics.events.clear();
    }

    @Test
    public void opensHomeAfterASecondAndFinishesWhenHomeExitsOnDoubleBack() {
        Intent launch = new Intent().putExtra("notify_open", "notify_open");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // 900 ms is just short of the delay, so nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(start).getNextStartedActivity());
        // The extra 100 ms crosses one second, and home is started for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult opened = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(9824, opened.requestCode);
        assertEquals(SplashActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("notify_open", opened.intent.getStringExtra("notify_open"));

        // Drops StartActivity's own events, so the indices count only what home logs; the view
        // event is the second one.
        FirebaseAnalytics.events.clear();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, opened.intent).setup().get();
        assertEquals(FirebaseAnalytics.Event.VIEW_ITEM, FirebaseAnalytics.events.get(1).name);
        assertEquals("notify_open", FirebaseAnalytics.events.get(1).params.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // The first back press only toasts the exit message.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());

        // Home's RESULT_OK coming back is what makes start finish.
        shadowOf(start).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void tapOpensHomeAtOnceAndOnlyOnce() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        start.findViewById(R.id.img_splash_start).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(opened.hasExtra("notify_open"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The tap also cancels the delayed open: two seconds later nothing more has been started.
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(start).receiveResult(opened, Activity.RESULT_CANCELED, null);
        // A cancelled return leaves start open, unlike RESULT_OK.
        assertFalse(start.isFinishing());
    }
}
