/*
 * Shows one shayari's text and lets the user browse neighbouring entries, copy it, mark it as a
 * favourite, share it, or hand it back to the caller. The text comes either from a single JSON
 * item passed in by a notification or from the application's shared list, picked by a
 * "status_position" extra. onCreate reads the extras, fills the list unless it was opened from a
 * notification, then calls showShayariAtPosition to choose the entry, set the favourite icon and
 * render its HTML title. All taps go through one listener, and shares are deferred through
 * processDirectAd before the send intent starts.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ShayariData;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.database.DataCleaner;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ShayariActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();

    /**
     * The shayari currently on screen. It stays null until it is set from the extras or the list,
     * and while it is null every button tap is ignored.
     */
    private ShayariData shayari;
    private TextView shayariText;
    private ImageView favouriteIcon;

    private DataCleaner favouriteStore;

    /**
     * Index into shayariList. It is 0 when no "status_position" extra is given; the right arrow
     * lowers it and the left arrow raises it.
     */
    private int position;
    /**
     * Set only when a "notify_open" extra is present. It decides whether the arrows are hidden and
     * what the back button does.
     */
    boolean fromNotification = false;
    /**
     * This activity's own copy of the application's list, refilled by loadShayaris.
     */
    private ArrayList<ShayariData> shayariList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_shayari);
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setupNotificationChannel();
        // Each extras check repeats the null tests on the intent and its bundle, so a launch
        // without extras just leaves the defaults in place.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("shayari_data")) {
            String shayariJson = getIntent().getExtras().getString("shayari_data");
            Logger.logDebug(tag, "Shayari Details::" + shayariJson);
            // Opened from a notification, this parsed value is the one shown. Otherwise
            // showShayariAtPosition replaces it with the list entry at "position" when there is one.
            shayari = new Gson().fromJson(shayariJson, ShayariData.class);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("status_position")) {
            // A missing or non-int value falls back to 0, the first entry.
            position = getIntent().getExtras().getInt("status_position", 0);
            Logger.logDebug(tag, "status_position::" + position);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify = getIntent().getExtras().getString("notify_open");
            Logger.logDebug(tag, "notify_open::" + notify);
            fromNotification = true;
            logViewItem("notify_open", "Shayari Details");
        }
        Logger.logDebug(tag, "is_from_notification::" + fromNotification);
        // The preference persists, so logLevelEnd is reported only while the flag is still unset,
        // once per stored preferences.
        if (!AppUtils.getBooleanPref(getActivity(), "mobile_level_achieved", false)) {
            AppUtils.setBooleanPref(getActivity(), "mobile_level_achieved", true);
            logLevelEnd("Shayari Details");
        }

        favouriteStore = new DataCleaner(getActivity());
        shayariText = findViewById(R.id.txt_shayari);
        shayariText.setTypeface(AppUtils.getTypeface(getActivity()));
        ImageView editButton = findViewById(R.id.img_edit_shayari);
        editButton.setOnClickListener(clickListener);
        ImageView copyToClipBoard = findViewById(R.id.img_copy_to_clipboard);
        copyToClipBoard.setOnClickListener(clickListener);
        ImageView instagramShareButton = findViewById(R.id.img_share_instagram);
        instagramShareButton.setOnClickListener(clickListener);
        ImageView whatsAppShareButton = findViewById(R.id.img_share_what_app);
        whatsAppShareButton.setOnClickListener(clickListener);
        ImageView facebookShareButton = findViewById(R.id.img_share_facebook);
        facebookShareButton.setOnClickListener(clickListener);
        ImageView shareButton = findViewById(R.id.img_share);
        shareButton.setOnClickListener(clickListener);
        favouriteIcon = findViewById(R.id.img_favourite);
        favouriteIcon.setOnClickListener(clickListener);

        ImageView rightArrow = findViewById(R.id.img_right_arrow);
        rightArrow.setOnClickListener(clickListener);
        ImageView leftArrow = findViewById(R.id.img_left_arrow);
        leftArrow.setOnClickListener(clickListener);
        // A single shayari opened from a notification has no list to browse, so the list stays
        // empty and it keeps its own text. Otherwise the list must be filled before
        // showShayariAtPosition, which reads it to choose the shayari at "position".
        if (shayari != null && fromNotification) {
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
            loadShayaris(getActivity());
        }
        showShayariAtPosition();
        loadNativeBannerAd();
        preloadInterstitialAd();
    }

    /**
     * On API 26 and above this registers the app's default low-importance notification channel. On
     * every API level it also logs each intent extra key and value at warning level.
     */
    private void setupNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logWarning(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isDeny = false;
            // Every tap, including plain copy and navigation, first requires storage permission.
            // When it is missing, the request is made and this tap does nothing, so the user must
            // tap again after granting it.
            if (!hasStoragePermission()) {
                isDeny = true;
                requestStoragePermission(AppConstants.cancelCode);
            }
            if (isDeny) return;
            if (shayari == null) return;
            switch (v.getId()) {
                case R.id.img_copy_to_clipboard:
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // This copies the rendered view text, so HTML tags from the title are
                        // already gone, unlike the shared text, which also carries the store link.
                        ClipData clip = ClipData.newPlainText("text", shayariText.getText().toString());
                        assert clipboard != null;
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
                case R.id.img_edit_shayari:
                    try {
                        // The edit button returns the displayed text under "shayari_path" with
                        // RESULT_OK and closes this screen.
                        Intent intent = new Intent();
                        intent.putExtra("shayari_path", shayariText.getText().toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;

                case R.id.img_right_arrow:
                    // The right arrow moves toward index 0 and stops there; for example, position
                    // 2 becomes 1 and the entry at index 1 is shown.
                    if (position > 0) {
                        position--;
                        showShayariAtPosition();
                    }
                    break;

                case R.id.img_left_arrow:
                    if (shayariList.size() == 0) break;
                    // The left arrow moves to a higher index and stops at the last entry.
                    if (position < shayariList.size() - 1) {
                        position++;
                        showShayariAtPosition();
                    }
                    break;
                case R.id.img_share_instagram:
                    // Targeted shares run only if that package is installed; otherwise the user
                    // sees a message and nothing is shared.
                    if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android"))
                        shareShayari(getActivity(), shayariText.getText().toString(), "com.instagram.android");
                    else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                case R.id.img_share_what_app:
                    if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp"))
                        shareShayari(getActivity(), shayariText.getText().toString(), "com.whatsapp");
                    else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                case R.id.img_share:
                    // An empty package name makes launchShareIntent show the system chooser
                    // instead of targeting one app.
                    shareShayari(getActivity(), shayariText.getText().toString(), "");
                    break;
                case R.id.img_share_facebook:
                    if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana"))
                        shareShayari(getActivity(), shayariText.getText().toString(), "com.facebook.katana");
                    else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                case R.id.img_favourite:
                    // The toggle reads membership from the store rather than from the is_favourite
                    // field. It then updates the field, the store and the icon together and sets
                    // an OK result without data.
                    if (favouriteStore.isFavourite(shayari)) {
                        shayari.is_favourite = false;
                        favouriteStore.removeFavourite(shayari);
                        favouriteIcon.setImageResource(R.drawable.image_ideas_favourites_selector);
                    } else {
                        shayari.is_favourite = true;
                        favouriteStore.addFavourite(shayari);
                        favouriteIcon.setImageResource(R.drawable.image_ideas_favourites_active_selector);
                    }
                    setResult(Activity.RESULT_OK);
                    break;
            }
        }
    };

    /**
     * Replaces the list's contents with the application's list. If the application context is not
     * MyApplication, or any other exception occurs, it is only logged and the list is left empty
     * after the clear.
     */
    public void loadShayaris(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            shayariList.clear();
            shayariList.addAll(myApplication.getShayariList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The entry is replaced only when position is inside the list. For example, with 5 entries and
     * position 5 the previous shayari, such as the one from a notification, stays on screen, and
     * the icon and text are refreshed from it.
     */
    public void showShayariAtPosition() {
        Logger.logDebug(tag, "shayariData.size():" + shayariList.size());
        Logger.logDebug(tag, "status_position:" + position);
        if (shayariList.size() > position) {
            shayari = shayariList.get(position);
        }
        updateFavouriteIcon();
        setShayariText();
    }

    /**
     * The title is rendered as HTML. API 24 and above pass the legacy mode flag, while older
     * versions use the single-argument overload; a null shayari leaves the text unchanged.
     */
    private void setShayariText() {
        if (shayari != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shayariText.setText(Html.fromHtml(shayari.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                shayariText.setText(Html.fromHtml(shayari.title));
            }
        }
    }

    /**
     * A null shayari or one missing from the store shows the inactive icon.
     */
    private void updateFavouriteIcon() {
        if (shayari != null && favouriteStore.isFavourite(shayari)) {
            favouriteIcon.setImageResource(R.drawable.image_ideas_favourites_active_selector);
        } else {
            favouriteIcon.setImageResource(R.drawable.image_ideas_favourites_selector);
        }
    }

    /**
     * Checks the network first and shows an alert without sharing when it is offline. Otherwise it
     * appends the store link, so "abc" becomes "abc\n From : " plus the link, and passes the
     * launch to processDirectAd as a callback.
     */
    public void shareShayari(Activity activity, String content, String packageName) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            String content_msg = content + "\n From : " +
                    AppShareHelper.storeLink;
            processDirectAd(() -> launchShareIntent(packageName, content_msg, activity));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void launchShareIntent(String packageName, String content_msg, Activity activity) {
        try {
            // Every target except WhatsApp also gets the text on the clipboard
            if (packageName != null && (!packageName.equalsIgnoreCase("com.whatsapp"))) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", content_msg);
                assert clipboard != null;
                clipboard.setPrimaryClip(clip);
                permissionHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The send intent is still built when the clipboard step threw, because the try above
        // covers only the clipboard.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, content_msg);
        // A non-empty package targets that app directly, while null or empty opens a chooser; both
        // start with AppConstants.requestCode.
        if (packageName != null && packageName.length() != 0) {
            sharingIntent.setPackage(packageName);
            activity.startActivityForResult(sharingIntent, AppConstants.requestCode);
        } else {
            activity.startActivityForResult(Intent.createChooser(sharingIntent, "Share On..."), AppConstants.requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, back starts SplashActivity with clear-top and single-top
        // flags and finishes this screen, so the user lands in the app instead of leaving it.
        if (fromNotification) {
            Intent main = new Intent(getActivity(),SplashActivity.class);
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(main,9824);
            finish();
        }else
        super.onBackPressed();
    }
}
