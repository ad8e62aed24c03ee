/*
 * Launcher screen that waits one second, or until the user taps the splash image, and then opens
 * SplashActivity for a result. It passes a notify_open flag when this activity was started or
 * re-delivered with that extra. It also creates the default notification channel on Android O and
 * later, and logs the launch extras. openSplashRunnable is the only pending action on handler:
 * each path that posts it or starts SplashActivity removes it first, and back or destroy remove it
 * too. A RESULT_OK under request 9824 from SplashActivity closes this activity.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.utils.ActivityTracker;
import com.lornenex.oldage.faceswap.al.Logger;

public class StartActivity extends AppCompatActivity {
    /**
     * Built while the activity is constructed on the main thread, so the posted runnable runs on
     * the main thread.
     */
    public Handler handler = new Handler();
    private String tag = getClass().getSimpleName();
    /**
     * Only ever set to true, in onCreate or onNewIntent; nothing resets it.
     */
    boolean fromNotification = false;
    Runnable openSplashRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(openSplashRunnable);
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            if (fromNotification) {
                intent.putExtra("notify_open", "notify_open");
            }
            // CLEAR_TOP with SINGLE_TOP brings an existing SplashActivity forward, clearing what
            // is above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_start);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            Logger.logDebug(tag, "notify_open::" + getIntent().getExtras().getString("notify_open"));
            fromNotification = true;
        }
        // setup notifications
        setupNotifications();
        handler.removeCallbacks(openSplashRunnable);
        handler.postDelayed(openSplashRunnable, 1000);

        ImageView img_splash_start = findViewById(R.id.img_splash_start);
        // A tap skips the rest of the delay; the pending runnable is cancelled so SplashActivity
        // is not started a second time.
        img_splash_start.setOnClickListener(v -> {
            handler.removeCallbacks(openSplashRunnable);
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            if (fromNotification) {
                intent.putExtra("notify_open", "notify_open");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
        });
    }

    private void setupNotifications() {
        // Notification channels exist only from API 26 (O), so older versions skip this step. The
        // channel is created with low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        // Log every extra the launch intent carries
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logWarning(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logWarning(tag, "onUserLeaveHint onNewIntent");
        if (intent.getExtras() != null && intent.getExtras().containsKey("notify_open")) {
            fromNotification = true;
        }
        handler.removeCallbacks(openSplashRunnable);
        handler.postDelayed(openSplashRunnable, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public void onBackPressed() {
        // Cancels the pending open so that leaving does not still launch SplashActivity.
        handler.removeCallbacks(openSplashRunnable);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(openSplashRunnable);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this screen; any other result leaves it showing, with the image
        // still tappable.
        if (requestCode == 9824 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    public AppCompatActivity getActivity() {
        return this;
    }
}
