/*
 * Shows the page named by the web_url extra in a WebView with JavaScript on and file access off,
 * showing a progress bar while each page loads. Without the extra the activity finishes. When
 * offline it shows MessageHelper's connection alert instead of loading. A result under
 * MessageHelper.SETTINGS_REQUEST then schedules loadUrlRunnable to load the same url after one
 * second. Back steps through the WebView history before leaving the activity.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.dialogs.MessageHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;

public class WebViewActivity extends AppCompatActivity {
    public Handler handler = new Handler();
    private WebView webView;
    /**
     * Set once from web_url and reused by the delayed retry.
     */
    private String url;
    private ProgressBar progressBar;
    private String tag = getClass().getSimpleName();
    Runnable loadUrlRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(loadUrlRunnable);
            webView.loadUrl(url);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("web_url")) {
            url = getIntent().getExtras().getString("web_url");

            // Must be found before the client is attached, because ProgressWebViewClient uses it
            // in every page callback.
            progressBar = findViewById(R.id.progressBar);
            webView = findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new ProgressWebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            Logger.logDebug(tag, "web_url:" + url);

            boolean isOnline = AppUtils.isNetworkAvailable(getActivity());
            if (isOnline) {
                webView.loadUrl(url);
            } else {
                // Nothing is loaded on this path; loading is retried only through
                // onActivityResult.
                MessageHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the pages visited in the WebView; only when there is no history does
        // back close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // A retry still pending from request 222 must not load into the destroyed WebView.
        handler.removeCallbacks(loadUrlRunnable);
        // webView stays null when the web_url extra was missing.
        if (webView != null) {
            try {
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MessageHelper.SETTINGS_REQUEST) {
            // Retries for any resultCode and does not check the network again; a retry already
            // pending is replaced, so only one load runs one second later.
            handler.removeCallbacks(loadUrlRunnable);
            handler.postDelayed(loadUrlRunnable, 1000);
        }
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    private class ProgressWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Shown at the start of every page load, including links followed inside the WebView,
            // and hidden again in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(webView, url);
            Logger.logDebug(tag, "onPageFinished" + " " + "url:" + url);
        }
    }
}
