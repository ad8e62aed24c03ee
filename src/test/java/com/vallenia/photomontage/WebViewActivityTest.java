/*
 * Tests WebViewActivity, which loads the address passed as web_url into its WebView. It shows its
 * progress bar from page start to page finish and steps back through the WebView's history before
 * finishing on back. Without web_url it finishes at once. Offline it loads nothing and shows an
 * alert whose positive button opens wireless settings under request code 222; the return from
 * those settings loads the page.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.lornenex.oldage.faceswap.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    /**
     * Set in setUp, not when the field is created, because the rule's server exists only after its
     * before() has run.
     */
    private String page;

    @Before
    public void setUp() {
        page = server.getBaseUrl() + "privacy";
    }

    private WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageWithProgressAndGoesBackThroughHistory() {
        WebViewActivity activity = open(new Intent().putExtra("web_url", page));
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(page, shadowWebView.getLastLoadedUrl());

        View progressBar = activity.findViewById(R.id.progressBar);
        // The test calls the activity's WebViewClient callbacks itself, since ShadowWebView loads
        // nothing and fires no page events.
        shadowWebView.getWebViewClient().onPageStarted(webView, page, null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowWebView.getWebViewClient().onPageFinished(webView, page);
        assertEquals(View.GONE, progressBar.getVisibility());

        // setCanGoBack sets the history state that the back handling reads.
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        // Back with history goes back once and keeps the activity.
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowWebView.setCanGoBack(false);
        activity.onBackPressed();
        // Back with no history left finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutAnAddress() {
        assertTrue(open(new Intent()).isFinishing());
    }

    @Test
    public void offlineAlertOpensNetworkSettingsAndTheirReturnLoadsThePage() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebViewActivity activity = open(new Intent().putExtra("web_url", page));
        ShadowWebView shadowWebView = shadowOf((WebView) activity.findViewById(R.id.webview));
        // Offline, no load was attempted.
        assertNull(shadowWebView.getLastLoadedUrl());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        // 222 is the code that the settings return comes back under.
        assertEquals(222, settings.requestCode);

        // The network is still null here: the return alone, even with RESULT_CANCELED, triggers
        // the load within one second of looper time.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(page, shadowWebView.getLastLoadedUrl());
    }
}
