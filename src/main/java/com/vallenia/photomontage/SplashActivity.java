/*
 * Runs the app's home screen: wires the menu buttons, fills a horizontal list of other apps from a
 * server response or its cached copy, and launches the editing flows. On create it may first wipe
 * local data, then either parses the cached response or posts updateRunnable. That runnable
 * fetches a Firebase instance token, whose callback posts the app-data request; the request's
 * callback stores and parses the reply. Screen launches pass a storage check, are handed to
 * processDirectAd, and return through onActivityResult, which chains picker, crop and directory
 * results into the editor. A rewarded video ad loads on request.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.adapters.MoreAppsAdapter;
import com.lornenex.oldage.faceswap.database.DataCleaner;
import com.lornenex.oldage.faceswap.dialogs.MessageHelper;
import com.lornenex.oldage.faceswap.config.AdConfig;
import com.lornenex.oldage.faceswap.api.ApiRequests;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.CooldownTimer;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.al.MoreAppsStore;
import com.lornenex.oldage.faceswap.al.UriPathResolver;
import com.lornenex.oldage.faceswap.progress.ProgressDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared handler, permissionHelper, getActivity(), the storage-permission helpers,
 * processDirectAd and the log and ad helpers are not declared here, so they come from
 * LocalBaseActivity or its ancestors.
 */
public class SplashActivity extends LocalBaseActivity {

    private String logTag = "SplashActivity";
    private ImageView videoAdsButton;
    private ImageView galleryButton, shayariGalleryButton;
    private ImageView myWorkButton, myIdeasButton, textButton;
    private ImageView rateButton, shareButton, feedbackButton;
    private ImageView settingsButton;
    /**
     * Created in loadRewardedVideoAd and set back to null after a completed video, so each use
     * checks for null directly or through isRewardedVideoReady.
     */
    private RewardedVideoAd rewardedVideoAd;
    private ImageLoader imageLoader;
    private RecyclerView moreAppsList;
    private MoreAppsAdapter moreAppsAdapter;
    /**
     * Replaced on every requestAppData call, after the previous client's pending requests are
     * cancelled, so an older app-data request does not keep running beside a new one.
     */
    private AsyncHttpClient networkClient;
    /**
     * Built on first show and kept afterwards; hiding it leaves the instance in place so later
     * shows reuse the same dialog.
     */
    private Dialog progressDialog;
    /**
     * Holds whichever of the rate-us or video-ad dialogs was built last; both builders call
     * dismissAlertDialog first, so a new one replaces the old instead of stacking on it.
     */
    private AlertDialog alertDialog;
    /**
     * Set from the image-picker result and read by onImageSelected; if a later pick cannot be
     * resolved to a path, the field keeps the file from the earlier pick.
     */
    File selectedImageFile;

    /**
     * One listener serves every menu button and picks the action by comparing the clicked view
     * with each button field by identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Cancelling both runnables means a tap made before the delayed data refresh or rate
            // prompt has fired stops it, so neither one runs over the screen the tap opens.
            handler.removeCallbacks(rateRunnable);
            handler.removeCallbacks(updateRunnable);

            try {
                // Any open progress or alert dialog is closed before dispatch; an exception here
                // is only logged, so the button's action below still runs.
                showProgressDialog(false);
                dismissAlertDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (view == textButton) {
                openShayariCategory();
            } else if (view == galleryButton) {
                openImagePicker();
            } else if (view == shayariGalleryButton) {
                openGallery();
            } else if (view == myWorkButton) {
                openAlbum();
            } else if (view == myIdeasButton) {
                openIdeas();
            } else if (view == rateButton) {
                onRateClicked();
            } else if (view == shareButton) {
                onShareClicked();
            } else if (view == feedbackButton) {
                onFeedbackClicked();
            } else if (view == settingsButton) {
                openSettings();
            } else if (view == videoAdsButton) {
                onVideoAdsClicked();
            }
        }
    };

    /**
     * Posted by scheduleRateUs with a 1000 ms delay and cancelled by button taps, a new-apps
     * result and onDestroy.
     */
    Runnable rateRunnable = this::rateUsIfNeeded;
    Runnable updateRunnable;
    /**
     * Becomes true after the first token callback, whether it succeeded or not, so that callback
     * reposts updateRunnable at most once per activity instance.
     */
    boolean regIdReceived = false;
    /**
     * Guards requestAppData so that only the first token callback in this instance sends the
     * app-data request; later callbacks skip it.
     */
    boolean appDataRequested = false;

    /**
     * Refilled from MoreAppsStore on every parse and handed to the adapter; cleared in onDestroy
     * before the adapter is released.
     */
    private ArrayList<MoreAppData> moreAppDataList = new ArrayList<>();

    {

        // Chooses among three outcomes: online means fetch the token, offline with a stored
        // response means parse the cache, offline with nothing stored means show the connection
        // alert.
        updateRunnable = new Runnable() {
            @Override
            public void run() {

                // Removes any other pending copy of this runnable, so a second post queued in the
                // meantime does not start the token fetch twice.
                handler.removeCallbacks(updateRunnable);

                Logger.logDebug(logTag, "FCM PackageName: " + getPackageName() + "\n" + "Token : " + AppUtils.getStringPref(getActivity(), AppConstants.fcmTokenKey, ""));
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    fetchFcmToken();
                } else if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0) {
                    setResponseParsedFromCache(false);
                } else {
                    permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
                }

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_splash);
        setActivity(this);

        // ----- Hide Action Bar ----
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Paired with logDeactivateApp, which is called only on the back-press path that actually
        // leaves the screen.
        logActivateApp();

        // ------ Receive Intent Extras ----
        if (getIntent() != null && getIntent().getExtras() != null) {

            // Only the presence of the notify_open key matters for the logged view item; its
            // string value is just written to the debug log.
            if (getIntent().getExtras().containsKey("notify_open")) {
                Logger.logDebug(logTag, "notify_open::" + getIntent().getExtras().getString("notify_open"));
                logViewItem("notify_open", "Notification");
            }
        }

        // Runs before the cache test further down, so a version wipe here, which also empties the
        // stored token, forces that test onto the refresh path.
        checkForUpdate();
        // Must precede the MoreAppsAdapter construction, which receives this loader; if
        // getInstance throws, the adapter is given null.
        initImageLoader();

        // ------------ Image View ----------

        galleryButton = findViewById(R.id.img_gallery);
        shayariGalleryButton = findViewById(R.id.img_shayari_gallery);
        // Starts hidden; setResponseParsedFromCache makes it visible only when meta_data carries a
        // shayari_gallery_category entry.
        shayariGalleryButton.setVisibility(View.GONE);
        shayariGalleryButton.setOnClickListener(clickListener);
        myWorkButton = findViewById(R.id.img_my_work);
        myIdeasButton = findViewById(R.id.img_my_ideas);
        textButton = findViewById(R.id.img_text);
        rateButton = findViewById(R.id.img_rate);
        shareButton = findViewById(R.id.img_share);
        feedbackButton = findViewById(R.id.img_feedback);
        settingsButton = findViewById(R.id.img_settings);
        videoAdsButton = findViewById(R.id.img_video_ads);

        textButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        myWorkButton.setOnClickListener(clickListener);
        myIdeasButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        videoAdsButton.setOnClickListener(clickListener);

        moreAppsList = findViewById(R.id.list_more_apps);
        // Horizontal and not reversed, so the first item returned by MoreAppsStore appears at the
        // leading edge.
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);
        // Each tap on a list item goes to openMoreApp with that item's data.
        moreAppsAdapter.setOnItemClickListener(moreApp -> openMoreApp(moreApp));

        TextView txt_privacy_policy = findViewById(R.id.txt_privacy_policy);

        try {

            String tmpUnderlineText = getString(R.string.privacy_policy);
            SpannableString spannableString = new SpannableString(tmpUnderlineText);
            // The underline spans the whole string, index 0 to its length, with no span flags.
            spannableString.setSpan(new UnderlineSpan(), 0, tmpUnderlineText.length(), 0);
            txt_privacy_policy.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txt_privacy_policy.setOnClickListener(this::openPrivacyPolicy);

        // The cached response is reused only when both it and the token are stored; if either is
        // empty a refresh is scheduled instead.
        if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0 && AppUtils.getStringPref(getActivity(), AppConstants.fcmTokenKey, "").length() != 0) {

            // This timestamp is written only after a successful server reply sent with a non-empty
            // token; before that the default "0" is used.
            String last_update = AppUtils.getStringPref(getActivity(), "last_responce_update_date", "0");
            String current_update = "" + System.currentTimeMillis();
            long hour_different = AppUtils.hoursBetween(last_update, current_update);

            Logger.logDebug(logTag, "last_update:" + last_update);
            Logger.logDebug(logTag, "current_update:" + current_update);
            Logger.logDebug(logTag, "hour_different:" + hour_different);

            // Example: if hoursBetween returns 5 and the interval pref holds its default 3600000,
            // then 0 < 5 < 3600000 and the cache is parsed; a result of 0 or below fails the
            // second test and triggers a refresh.
            if (hour_different < AppUtils.getLongPref(getActivity(), "last_update_data_interval", 3600000L) && hour_different > 0) {
                setResponseParsedFromCache(false);
            } else {
                handler.removeCallbacks(updateRunnable);
                // Removing before posting keeps at most one pending copy; the 100 ms delay lets
                // onCreate finish before the refresh starts.
                handler.postDelayed(updateRunnable, 100);
            }

        } else {
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 100);
        }
    }

    private void openMoreApp(MoreAppData moreApp) {
        // A null item is ignored; an installed package is launched, otherwise its package name
        // goes to AppShareHelper.rateAppById.
        if (moreApp != null) {
            if (AppUtils.isAppInstalled(getActivity(), moreApp.package_name)) {
                AppShareHelper.launchApp(getActivity(), moreApp.package_name);
            } else {
                AppShareHelper.rateAppById(getActivity(), moreApp.package_name);
            }
        }
    }

    private void openPrivacyPolicy(View view) {

        try {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("web_url", getString(R.string.privacy_policy_url));
            // The URL reaches WebViewActivity through the web_url extra; a failure to start is
            // logged and leaves this screen as it is.
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // ---- Image Loader Object ----

    private void initImageLoader() {

        try {
            // If getInstance throws, the exception is logged and imageLoader stays null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // ------ Setting Activity Code ----

    public void openSettings() {
        try {
            // Settings opens without a storage check; the start method is handed to
            // processDirectAd rather than called directly.
            processDirectAd(this::startSettingActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSettingActivity() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivityForResult(intent, 108);
    }
    // End Section : Setting Activity Code ----

    public void openShayariCategory() {

        // Without storage permission this only requests it; onRequestPermissionsResult calls this
        // method again once the permission is held.
        if (!hasStoragePermission()) {

            requestStoragePermission(AppConstants.SHAYARI_PERMISSION);
        } else {

            if (AppUtils.getStringPref(getActivity(), "meta_data", "").length() != 0) {

                String metaData = AppUtils.getStringPref(getActivity(), "meta_data", "");
                Logger.logDebug(logTag, "meta_data:" + metaData);

                int shayari_category_size = 0;
                JSONArray jsonArray = null;
                try {
                    JSONObject jsonObject = new JSONObject(metaData);
                    // A missing or null key leaves the size at 0, and a parse error does too, so
                    // both fall through to the plain list.
                    if (!jsonObject.isNull("shayari_sub_category")) {

                        jsonArray = jsonObject.getJSONArray("shayari_sub_category");
                        if (jsonArray != null) {

                            shayari_category_size = jsonArray.length();
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                // Example: meta_data {"shayari_sub_category":[{"id":"7"}]} gives size 1, so the
                // list opens with category_id "7"; two or more entries open the category screen,
                // and zero opens the unfiltered list.
                if (shayari_category_size > 1) {
                    processDirectAd(this::startDefaultShayariCategory);
                } else if (shayari_category_size == 1) {
                    // jsonArray is reassigned above, so it is not effectively final; copying it
                    // into a new local lets the lambda capture it.
                    JSONArray finalJsonArray = jsonArray;
                    processDirectAd(() -> this.startShayariListForCategory(finalJsonArray));
                } else {
                    processDirectAd(this::startShayariList);
                }
            } else {
                processDirectAd(this::startDefaultShayariList);
            }
        }
    }

    private void startDefaultShayariCategory() {
        Intent intent = new Intent(getActivity(), ShayariCategoryActivity.class);
        intent.putExtra("is_select", false);
        startActivityForResult(intent, 888);
    }

    private void startShayariListForCategory(JSONArray finalJsonArray) {
        Intent intent = new Intent(getActivity(), ShayariListActivity.class);
        try {
            // Only the first element's "id" is read; if it is null or absent the list starts
            // without a category_id extra.
            JSONObject jsonObject = finalJsonArray.getJSONObject(0);
            if (!jsonObject.isNull("id")) {
                intent.putExtra("category_id", jsonObject.getString("id"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        intent.putExtra("is_select", false);
        startActivityForResult(intent, 888);
    }

    /**
     * Builds the same intent as startDefaultShayariList; the two differ only in which branch of
     * openShayariCategory picks them.
     */
    private void startShayariList() {
        Intent intent = new Intent(getActivity(), ShayariListActivity.class);
        intent.putExtra("is_select", false);
        startActivityForResult(intent, 888);
    }

    private void startDefaultShayariList() {
        Intent intent = new Intent(getActivity(), ShayariListActivity.class);
        intent.putExtra("is_select", false);
        startActivityForResult(intent, 888);
    }

    // ----- Open Album Section -----

    public void openAlbum() {

        // Same gate as the other flows: ask for storage permission and let
        // onRequestPermissionsResult re-enter, or start the album through processDirectAd.
        if (!hasStoragePermission()) {

            requestStoragePermission(AppConstants.ALBUM_PERMISSION);
        } else {
            try {
                processDirectAd(this::startAlbumActivity);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void startAlbumActivity() {
        Intent intent = new Intent(getActivity(), AlbumActivity.class);
        startActivityForResult(intent, AppConstants.ALBUM_REQUEST);
    }

    // ---- Open Ideas Section ----

    public void openIdeas() {

        if (!hasStoragePermission()) {

            requestStoragePermission(AppConstants.IDEAS_PERMISSION);
        } else {
            // Mirrors the shayari branching, but the single-category case reads "category_id"
            // instead of "id", and every ideas screen reports back under AppConstants.dialogCode.
            if (AppUtils.getStringPref(getActivity(), "meta_data", "").length() != 0) {
                String metaData = AppUtils.getStringPref(getActivity(), "meta_data", "");
                Logger.logDebug(logTag, "meta_data:" + metaData);

                int ideas_category_size = 0;
                JSONArray jsonArray = null;

                try {
                    JSONObject jsonObject = new JSONObject(metaData);
                    if (!jsonObject.isNull("ideas_sub_category")) {
                        jsonArray = jsonObject.getJSONArray("ideas_sub_category");
                        if (jsonArray != null) {
                            ideas_category_size = jsonArray.length();
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                if (ideas_category_size > 1) {
                    processDirectAd(this::startIdeasCategoryActivity);
                } else if (ideas_category_size == 1) {
                    JSONArray finalJsonArray = jsonArray;
                    processDirectAd(() -> this.startIdeasListForCategory(finalJsonArray));
                } else {
                    processDirectAd(this::startIdeasList);
                }
            } else {
                processDirectAd(this::startDefaultIdeasList);
            }
        }
    }

    private void startIdeasCategoryActivity() {
        Intent intent = new Intent(getActivity(), IdeasCategoryActivity.class);
        startActivityForResult(intent, AppConstants.dialogCode);
    }

    private void startIdeasListForCategory(JSONArray finalJsonArray) {
        Intent intent = new Intent(getActivity(), IdeasListActivity.class);
        try {
            JSONObject jsonObject = finalJsonArray.getJSONObject(0);
            // Only the first element is used; without a category_id the list opens unfiltered.
            if (!jsonObject.isNull("category_id")) {
                intent.putExtra("category_id", jsonObject.getString("category_id"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        startActivityForResult(intent, AppConstants.dialogCode);
    }

    private void startIdeasList() {
        Intent intent = new Intent(getActivity(), IdeasListActivity.class);
        startActivityForResult(intent, AppConstants.dialogCode);
    }

    private void startDefaultIdeasList() {
        Intent intent = new Intent(getActivity(), IdeasListActivity.class);
        startActivityForResult(intent, AppConstants.dialogCode);
    }

    // ---- End Section: Open Ideas Section ---

    // ----- On Permission Request Result Section ----

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // grantResults is not read; each handled code re-checks hasStoragePermission and, if it
        // now holds, calls the open method that asked, while a denial does nothing.
        if (requestCode == AppConstants.ALBUM_PERMISSION) {

            if (hasStoragePermission()) {
                openAlbum();
            }
        } else if (requestCode == AppConstants.IDEAS_PERMISSION) {

            if (hasStoragePermission()) {
                openIdeas();
            }
        } else if (requestCode == AppConstants.SHAYARI_PERMISSION) {

            if (hasStoragePermission()) {
                openShayariCategory();
            }
        } else if (requestCode == AppConstants.PICK_IMAGE_PERMISSION) {

            if (hasStoragePermission()) {
                openImagePicker();
            }
        } else if (requestCode == AppConstants.DIRECTORY_PERMISSION) {

            if (hasStoragePermission()) {
                openGallery();
            }
        }
    }

    // ----- Check For Update Interval Section ----

    public void checkForUpdate() {

        // The flag key is the prefix plus the current version name, with a default of true, so it
        // reads true exactly once for each new version name.
        if (AppUtils.getBooleanPref(getActivity(), AppConstants.updateVersionPrefix + AppUtils.getVersionName(getActivity()), true)) {

            // The flag is cleared before the wipe, so if the wipe throws it is not tried again for
            // this version.
            AppUtils.setBooleanPref(getActivity(), AppConstants.updateVersionPrefix + AppUtils.getVersionName(getActivity()), false);
            Logger.logDebug(logTag, "checkForUpdate");

            try {
                // Emptying the stored token makes onCreate's cache test fail, so the first launch
                // of a new version always refreshes from the server.
                AppUtils.setStringPref(getActivity(), AppConstants.fcmTokenKey, "");
                DataCleaner dataCleaner = new DataCleaner(getActivity());
                dataCleaner.clearAll();

                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {

                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    // last_user_update is stamped only when the try reaches this line, so a failed
                    // wipe leaves the old date and the day-gap check below sees it on the next
                    // launch.
                    AppUtils.setStringPref(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {

            String lastUpdate = AppUtils.getStringPref(getActivity(), "last_user_update", "01-01-2016");
            String currentUpdate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

            // Both dates are stored as dd-MM-yyyy and converted to yyyy-MM-dd before daysBetween
            // compares them.
            int day_different = AppUtils.daysBetween(AppUtils.convertDate(lastUpdate, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDate(currentUpdate, "dd-MM-yyyy", "yyyy-MM-dd"));

            Logger.logDebug(logTag, "last_update:" + lastUpdate);
            Logger.logDebug(logTag, "current_update:" + currentUpdate);
            Logger.logDebug(logTag, "day_different:" + day_different);

            // Example: a gap of 3 days with clear_data_count at its default of 2 gives 3 > 2 and
            // wipes; a gap of 2 does not. This branch leaves the stored token alone.
            if (day_different > AppUtils.getIntPref(getActivity(), "clear_data_count", 2)) {

                try {

                    DataCleaner dataCleaner = new DataCleaner(getActivity());
                    dataCleaner.clearAll();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    if (imageLoader != null) {

                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        imageLoader.clearDiscCache();
                        AppUtils.setStringPref(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    // ------ Open GalleryCard Section ----

    private void openGallery() {
        if (!hasStoragePermission()) {

            requestStoragePermission(AppConstants.DIRECTORY_PERMISSION);
        } else {
            processDirectAd(this::startDirectoryActivity);
        }
    }

    private void startDirectoryActivity() {
        Intent intent = new Intent(getActivity(), DirectoryActivity.class);
        // The category_path extra is fixed here; the chosen image comes back under the
        // directory_image_path key with request code 315.
        intent.putExtra("category_path", "shayari_gallery_category");
        startActivityForResult(intent, 315);
    }

    // ---- End Section : Open GalleryCard Section ----

    // ---- Image Photo Use Section ----

    public void openImagePicker() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.PICK_IMAGE_PERMISSION);
        } else {
            startImagePicker();
        }
    }

    public void startImagePicker() {

        try {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onImageSelected() {

        // The chosen path must point to a file that still exists; otherwise a message is shown and
        // cropping does not start.
        if (this.selectedImageFile != null && this.selectedImageFile.exists()) {
            String file_path = this.selectedImageFile.getAbsolutePath();
            Logger.logDebug(logTag, "file_path::" + file_path);
            processDirectAd(() -> this.startCropActivity(file_path));
        } else {
            permissionHelper.showMessage(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    private void startCropActivity(String file_path) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("image_path", file_path);
        // The crop screen reports back under 393, and its image_path result is passed on to the
        // editor.
        startActivityForResult(intent, 393);
    }
    // ---- End Section : Image Photo Use Section ----

    // ---- textButton Text to Image Section ----

    private void openMainForShayari(String shayari_path) {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.EDITOR_PERMISSION);
        } else {
            try {
                // Both editor launches use request code 9824, and returning from it feeds the
                // rate-us counter in onActivityResult.
                processDirectAd(() -> this.startMainForShayari(shayari_path));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void startMainForShayari(String shayari_path) {

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("shayari_path", shayari_path);
        startActivityForResult(intent, 9824);
    }

    // ---- Open Main Activity Section ---

    private void openMainForImage(String image_path) {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.EDITOR_PERMISSION);
        } else {
            try {
                processDirectAd(() -> this.startMainForImage(image_path));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void startMainForImage(String image_path) {

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("image_path", image_path);
        startActivityForResult(intent, 9824);
    }

    // ---- End Section : Open Main Activity Section ---

    // ---- Activity For Result Section ----
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 9824 is the editor and AppConstants.ALBUM_REQUEST is the album. Returning from either
        // counts toward the rate prompt, but only while online.
        if (requestCode == 9824 || requestCode == AppConstants.ALBUM_REQUEST) {

            if (AppUtils.isNetworkAvailable(getActivity())) {
                scheduleRateUs();
            }
        } else if (requestCode == MessageHelper.SETTINGS_REQUEST) {

            // Returning from this request reposts updateRunnable after one second, so the data
            // refresh runs again.
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 1000);
        } else if (requestCode == 888) {

            // Only RESULT_OK with a non-empty shayari_path opens the editor; a cancel or a missing
            // extra does nothing.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                    String shayari_path = data.getStringExtra("shayari_path");
                    if (shayari_path != null && shayari_path.length() != 0) {
                        Logger.logDebug(logTag, "shayari_path:" + shayari_path);
                        openMainForShayari(shayari_path);
                    }
                }
            }
        } else if (requestCode == 292) {

            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Logger.logDebug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());

                    String selectedImagePath = UriPathResolver.getPathFromUri(getActivity(), tmp_fileUri);
                    // A null or empty resolved path leaves selectedImageFile unchanged, and
                    // onImageSelected below then checks whatever file it already held.
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {

                        Logger.logDebug(logTag, "selectedImagePath : " + selectedImagePath);
                        this.selectedImageFile = new File(selectedImagePath);
                        Logger.logDebug(logTag, "fileUri : " + selectedImageFile.getAbsolutePath());
                    }
                }

                // Called whenever the picker returns RESULT_OK, so an unusable result still
                // reaches the existence check and its message.
                onImageSelected();
            }
        } else if (requestCode == 393) {

            // Crop results (393), directory results (315) and ideas results (dialogCode) all end
            // in openMainForImage; they differ only in the extra key holding the path.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                    String image_path = data.getStringExtra("image_path");
                    if (image_path != null && image_path.length() != 0) {
                        Logger.logDebug(logTag, "image_path::" + image_path);
                        openMainForImage(image_path);
                    }
                }
            }
        } else if (requestCode == 315) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("directory_image_path")) {
                    String image_path = data.getStringExtra("directory_image_path");
                    if (image_path != null && image_path.length() != 0) {
                        Logger.logDebug(logTag, "image_path::" + image_path);
                        openMainForImage(image_path);
                    }
                }
            }
        } else if (requestCode == AppConstants.dialogCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                    String image_path = data.getStringExtra("image_path");
                    if (image_path != null && image_path.length() != 0) {
                        Logger.logDebug(logTag, "image_path::" + image_path);
                        openMainForImage(image_path);
                    }
                }
            }
        }
    }

    // ---- End Section : Activity For Result Section ----

    // ---- Rate Us When find New Version Section ----

    private void rateUsIfNeeded() {

        // rateus_count encodes three states: -99 (never set) shows the dialog, -1 means rating has
        // been turned off for good, and 0 or more counts returns since the last dialog, showing it
        // again at 3.
        if (AppUtils.getIntPref(getActivity(), "rateus_count", -99) == -1) {
            return;
        }

        if (AppUtils.getIntPref(getActivity(), "rateus_count", -99) == -99) {
            showRateDialog();
        } else if (AppUtils.getIntPref(getActivity(), "rateus_count", -99) >= 3) {
            showRateDialog();
        }
    }

    public void scheduleRateUs() {

        try {
            if (AppUtils.getIntPref(getActivity(), "rateus_count", -99) == -1) {
                return;
            }

            // No increment while the value is still -99, so the first eligible return shows the
            // dialog at once; after that, counts 1 and 2 pass silently and 3 shows it.
            if (AppUtils.getIntPref(getActivity(), "rateus_count", -99) != -99) {
                AppUtils.setIntPref(getActivity(), "rateus_count", AppUtils.getIntPref(getActivity(), "rateus_count", 0) + 1);
            }

            handler.removeCallbacks(rateRunnable);
            // Removing before posting keeps a single pending prompt; the one-second delay lets the
            // returning screen settle first.
            handler.postDelayed(rateRunnable, 1000);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showRateDialog() {

        try {

            dismissAlertDialog();

            // The count restarts at 0 as soon as the dialog shows, so it starts over even if the
            // user leaves it without choosing.
            AppUtils.setIntPref(getActivity(), "rateus_count", 0);

            String rateTitle = String.format(getString(R.string.title_rate_us), getString(R.string.app_name));
            String rateMessage = String.format(getString(R.string.msg_rate_us_desc), getString(R.string.app_name));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(rateTitle);
            builder.setMessage(rateMessage);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_rate_us, this::onRateUsPositive);
            builder.setNegativeButton(R.string.btn_remind_later, this::onRateUsLater);
            builder.setOnDismissListener(this::onRateDismissed);
            builder.setOnCancelListener(this::onRateCancelled);
            alertDialog = builder.create();
            alertDialog.show();

            // getButton is called after show because AlertDialog's buttons do not exist before
            // then.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception er) {
            Logger.logException(er);
        }
    }

    private void onRateUsPositive(DialogInterface dialog, int which) {

        try {

            if (dialog != null) {

                dialog.dismiss();
            }

            // -1 stops every later prompt, since both rateUsIfNeeded and scheduleRateUs return at
            // once on that value.
            AppUtils.setIntPref(SplashActivity.this.getActivity(), "rateus_count", -1);
            AppShareHelper.rateApp(SplashActivity.this.getActivity());
        } catch (Exception er) {

            Logger.logException(er);
        }
    }

    private void onRateUsLater(DialogInterface dialog, int which) {

        try {

            if (dialog != null) {

                dialog.dismiss();
            }

            AppUtils.setIntPref(SplashActivity.this.getActivity(), "rateus_count", 0);
        } catch (Exception er) {

            Logger.logException(er);
        }
    }

    private void onRateDismissed(DialogInterface dialog) {
        // Dismiss and cancel both reset to 0 unless the value is already -1, so the positive
        // choice is not undone.
        if (AppUtils.getIntPref(SplashActivity.this.getActivity(), "rateus_count", 0) != -1) {
            AppUtils.setIntPref(SplashActivity.this.getActivity(), "rateus_count", 0);
        }
    }

    private void onRateCancelled(DialogInterface dialog) {
        if (AppUtils.getIntPref(SplashActivity.this.getActivity(), "rateus_count", 0) != -1) {
            AppUtils.setIntPref(SplashActivity.this.getActivity(), "rateus_count", 0);
        }
    }

    // ------- Custom Progress Dialog Section ----

    private void showProgressDialog(boolean isShow) {

        // isShow true builds the dialog on first use and shows it if hidden; false cancels and
        // hides it but keeps the instance.
        try {

            if (isShow) {

                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable by the user, so it closes only through
                    // showProgressDialog(false), called from the request and ad callbacks, button
                    // taps and onDestroy.
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {

                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView txt_message = window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.loading));

                        // For Custom ProgressDrawable
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        // The custom_progress bar in the dialog layout gets a ProgressDrawable as
                        // its indeterminate drawable.
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } else {

                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {

            Logger.logException(e);
        }
    }

    // ---- End Custom Progress Dialog Section----

    // ---- GCM Registration Section -----

    private void fetchFcmToken() {

        // ---- FCM Token Section -------
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(SplashActivity.this::onFcmTokenResult);
    }

    private void onFcmTokenResult(@NonNull Task<InstanceIdResult> task) {

        // On failure the exception is printed and regIdReceived stays false, which the block below
        // turns into one delayed retry.
        if (!task.isSuccessful()) {

            if (task.getException() != null) {
                task.getException().printStackTrace();
            }
            Logger.logDebug(logTag, "getInstanceId failed");
        } else if (task.getResult() != null) {

            InstanceIdResult result = task.getResult();
            String refreshToken = result.getToken();
            // An empty token is not stored, so a previously stored token stays in place.
            if (refreshToken.length() != 0) {
                AppUtils.setStringPref(SplashActivity.this.getActivity(), AppConstants.fcmTokenKey, refreshToken);
                Logger.logDebug(logTag, "FCM PackageName: " + getPackageName() + "\n" + "Token : " + AppUtils.getStringPref(SplashActivity.this.getActivity(), AppConstants.fcmTokenKey, ""));
                regIdReceived = true;
            }
        }

        try {

            // The first unsuccessful callback reposts updateRunnable after 2000 ms and sets the
            // flag, so a second failure does not schedule a third try.
            if (!regIdReceived) {
                Log.e(logTag, "RegID not find.");
                regIdReceived = true;
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 2000);
            } else {
                Log.e(logTag, "RegID try completed.");
            }

            if (!appDataRequested) {

                appDataRequested = true;
                // Sends whatever token is stored now, which is empty if the fetch failed after
                // checkForUpdate cleared it; a retried fetch does not send a second request.
                requestAppData(AppUtils.getStringPref(SplashActivity.this.getActivity(), AppConstants.fcmTokenKey, ""));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // ---- End Section : GCM Registration Section ----

    // ---- Get Update On My Apps Section ---

    public void requestAppData(final String strGCMTokenKey) {

        if (AppUtils.isNetworkAvailable(getActivity())) {

            try {

                RequestParams params = ApiRequests.buildRequestParams(getActivity());

                if (networkClient != null) {

                    // The old client's requests for this context are cancelled, with interruption
                    // allowed, before the new client is built.
                    networkClient.cancelRequests(getActivity(), true);
                }

                networkClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.setupHttpClient(getActivity(), networkClient, false);

                // The callback keeps the token value used for this request, which decides later
                // whether the response timestamp is saved.
                networkClient.post(getActivity(), ApiRequests.getBaseUrl(), params, new AppDataCallback(strGCMTokenKey));

            } catch (Exception e) {

                Logger.logException(e);
            }
        } else {
            // Offline with a stored response, nothing is shown here; the alert appears only when
            // there is no cache to fall back on.
            if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() == 0) {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * isFreshResponse true means a server reply was just stored, so the store's cache is cleared
     * and reloaded; false takes the loadDefaultApps path.
     */
    public void setResponseParsedFromCache(boolean isFreshResponse) {

        try {

            Logger.logDebug(logTag, "parseResponceAppData:" + isFreshResponse);

            if (isFreshResponse) {
                MoreAppsStore.clearCache(getActivity());
                MoreAppsStore.loadCachedApps(getActivity());
            } else {
                MoreAppsStore.loadDefaultApps(getActivity());
            }

            // The store steps run in a fixed order: build the list, drop invalid entries, filter
            // by installed apps, sort, then add local entries; getAppList afterwards reads the
            // result.
            MoreAppsStore.initAppList(getActivity());
            MoreAppsStore.removeInvalidApps(getActivity());
            MoreAppsStore.filterInstalledApps(getActivity());
            MoreAppsStore.sortApps(getActivity());
            MoreAppsStore.addLocalApps(getActivity());

            AppUtils.setResponseParsed(true, getActivity());
            moreAppDataList.clear();
            moreAppDataList.addAll(MoreAppsStore.getAppList(getActivity()));

            // Both branches hand the list to the adapter; an empty list sets INVISIBLE, which
            // keeps the row's space in the layout.
            if (moreAppDataList.size() > 0) {

                Logger.logDebug(logTag, "moreAppDataArrayList:" + moreAppDataList.size());
                moreAppsAdapter.setItems(moreAppDataList);
                moreAppsList.setVisibility(View.VISIBLE);
            } else {

                moreAppsAdapter.setItems(moreAppDataList);
                moreAppsList.setVisibility(View.INVISIBLE);
            }

            // When the store reports new apps, the pending refresh and rate prompt are cancelled
            // and any message from permissionHelper is dismissed.
            if (MoreAppsStore.hasNewApps(getActivity())) {
                handler.removeCallbacks(rateRunnable);
                handler.removeCallbacks(updateRunnable);
                permissionHelper.dismissMessage(getActivity());
            }

            if (AppUtils.isNetworkAvailable(getActivity())) {

                if (AppUtils.getBooleanPref(getActivity(), "check_google_rewarded_video_ad", false)) {

                    AdConfig adConfig = new AdConfig();
                    // Example: add_data at its default of 1, with a non-empty rewarded unit id,
                    // shows the button; a value of 0 or 3 hides it. Offline or with the check pref
                    // off, it is always hidden.
                    if (adConfig.getRewardedAdUnitId(getActivity()).length() != 0 && AppUtils.getIntPref(getActivity(), "add_data", 1) != 3 && AppUtils.getIntPref(getActivity(), "add_data", 1) != 0) {

                        videoAdsButton.setVisibility(View.VISIBLE);
                    } else {
                        videoAdsButton.setVisibility(View.GONE);
                    }
                } else {
                    videoAdsButton.setVisibility(View.GONE);
                }
            } else {
                videoAdsButton.setVisibility(View.GONE);
            }

            // With no meta_data stored, the gallery button keeps its current visibility, which
            // after onCreate is GONE.
            if (AppUtils.getStringPref(getActivity(), "meta_data", "").length() != 0) {

                String metaData = AppUtils.getStringPref(getActivity(), "meta_data", "");
                Logger.logDebug(logTag, "meta_data:" + metaData);

                try {

                    JSONObject jsonObject = new JSONObject(metaData);
                    if (!jsonObject.isNull("shayari_gallery_category")) {

                        shayariGalleryButton.setVisibility(View.VISIBLE);
                    } else {

                        shayariGalleryButton.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // The banner and interstitial loads run only after the list and buttons are set, and
            // are skipped if anything above throws.
            loadNativeBannerAd();
            preloadInterstitialAd();
        } catch (Exception er) {

            Logger.logException(er);
        }
    }

    private void dismissAlertDialog() {

        try {

            if (alertDialog != null) {

                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // cancel is also called after dismiss, and the field is cleared so later checks
                // see no dialog.
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception er) {
            Logger.logException(er);
        }
    }

    public void onRateClicked() {

        try {
            // Offline, the connection alert is shown and the rate dialog is not; the alert's last
            // argument is false here, unlike the startup alerts.
            if (!AppUtils.isNetworkAvailable(getActivity())) {

                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            showRateDialog();
        } catch (Exception er) {

            Logger.logException(er);
        }
    }

    public void onShareClicked() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {

                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            AppShareHelper.shareApp(getActivity());
        } catch (Exception er) {
            Logger.logException(er);
        }
    }

    public void onFeedbackClicked() {

        try {

            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);

                return;
            }

            String subject = "Feedback for " + AppShareHelper.publisherName + " " + getString(R.string.app_name) + " downloaded from ";
            subject += "Google Play Store";
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // Lists every activity that accepts a plain-text ACTION_SEND intent on this device.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo gmail = null;

            for (ResolveInfo reInfo : resInfo) {
                String packageName = reInfo.activityInfo.packageName;
                // The loop does not stop at a match, so the last activity whose package ends in
                // ".gm" or whose lowercased class name contains "gmail" is chosen.
                if (packageName.endsWith(".gm") || reInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                    gmail = reInfo;
                }
            }

            if (gmail != null) {
                // With a match the intent goes to that activity; without one, the platform
                // resolves it normally, and a failure to start is logged.
                emailIntent.setClassName(gmail.activityInfo.packageName, gmail.activityInfo.name);
            }

            startActivityForResult(emailIntent, 108);
        } catch (Exception er) {
            Logger.logException(er);
        }
    }

    @Override
    public void onBackPressed() {

        // Exit needs two presses: the first starts a 3000 ms cooldown and shows a toast, and a
        // second press while CooldownTimer still reports cooling down leaves the screen with
        // RESULT_OK.
        if (CooldownTimer.isCoolingDown()) {

            logDeactivateApp();
            setResult(Activity.RESULT_OK);
            super.onBackPressed();

        } else {

            CooldownTimer.activateFor(3000L); // 3 seconds
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    public void onVideoAdsClicked() {

        try {

            dismissAlertDialog();

            // Example: a temp pref of 600000 and an interval pref of 300000 sum to 900000 ms,
            // which toMinutes turns into 15 for the message.
            long ad_show_count = AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L) + AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(ad_show_count);

            String videoMsg = String.format(getString(R.string.msg_view_video_desc), ("" + minutes));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // FROM_HTML_MODE_LEGACY is used from API 24 (N) onwards; older versions use the
            // one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMessage(Html.fromHtml(videoMsg, Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setMessage(Html.fromHtml(videoMsg));
            }

            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_watch_now, this::onWatchVideoConfirmed);

            // The cancel handler is static because it only dismisses the dialog and touches no
            // activity state.
            builder.setNegativeButton(R.string.btn_cancel, SplashActivity::onVideoAdCancelled);
            alertDialog = builder.create();
            alertDialog.show();

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception er) {
            Logger.logException(er);
        }
    }

    private void onWatchVideoConfirmed(DialogInterface dialog, int id) {
        try {
            if (dialog != null) {

                dialog.dismiss();
            }

            // A loaded ad is shown at once; otherwise loading starts, and the loaded callback
            // shows it when ready.
            if (isRewardedVideoReady()) {
                rewardedVideoAd.show();
            } else {
                loadRewardedVideoAd();
            }
        } catch (Exception er) {

            Logger.logException(er);
        }
    }

    private static void onVideoAdCancelled(DialogInterface dialog, int id) {

        if (dialog != null) {

            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    // ---- AdMob Video Unlock Action -----

    @Override
    protected void onResume() {

        // The ad is resumed and paused along with the activity's own lifecycle, but only once it
        // exists.
        super.onResume();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
    }

    @Override
    public void onDestroy() {

        try {

            // Both runnables are cancelled first so neither runs after the activity is gone;
            // dialogs close before the ad is destroyed.
            handler.removeCallbacks(rateRunnable);
            handler.removeCallbacks(updateRunnable);

            showProgressDialog(false);
            dismissAlertDialog();

            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy(this);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // A separate try ensures the list is still released even if the block above throws.
        try {

            moreAppDataList.clear();
            moreAppsAdapter.release();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    public void loadRewardedVideoAd() {

        // Progress is shown before loading and hidden in the failed and loaded callbacks.
        showProgressDialog(true);

        AdConfig addConfig = new AdConfig();
        // MobileAds is initialized only when an app id is configured; the ad is requested either
        // way.
        if (addConfig.getAdMobAppId(getActivity()).length() != 0) {

            MobileAds.initialize(getActivity(), addConfig.getAdMobAppId(getActivity()));
        }

        // The button stays hidden while loading; the loaded and completed callbacks show it again.
        videoAdsButton.setVisibility(View.GONE);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setUserId(AppUtils.getUserId(getActivity()));
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.logDebug(logTag, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.logDebug(logTag, "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

                // Failure hides the progress and the button, logs the error code as an ad event,
                // and tells the user no video is available.
                showProgressDialog(false);

                Logger.logDebug(logTag, "onRewardedVideoAdFailedToLoad AdError:" + errorCode);
                logAdEvent("ADM Rewarded Video " + errorCode);
                videoAdsButton.setVisibility(View.GONE);
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_video_desc));
            }

            @Override
            public void onRewardedVideoAdLoaded() {

                showProgressDialog(false);

                Logger.logDebug(logTag, "onRewardedVideoAdLoaded");
                logAdEvent("ADM REWARDED VIDEO IMPRESSION");
                videoAdsButton.setVisibility(View.VISIBLE);

                // The video is shown as soon as it loads, so a tap that started the load needs no
                // second tap.
                if (isRewardedVideoReady()) {
                    rewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

                Logger.logDebug(logTag, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoCompleted() {

                Logger.logDebug(logTag, "onRewardedVideoCompleted");

                videoAdsButton.setVisibility(View.VISIBLE);
                logAdClick("ADM REWARDED VIDEO ADD CLICKED");

                // Example: a temp pref of 0 and an interval pref of 1800000 store 1800000 as the
                // new temp; the next video dialog then reads (1800000 + 1800000) ms, or 60
                // minutes.
                long totalDuration = AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L) + AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
                AppUtils.setLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", totalDuration);

                AppUtils.setLongPref(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());

                // The finished ad is destroyed and the field cleared, so the next watch request
                // builds and loads a new one.
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy(getActivity());
                    rewardedVideoAd = null;
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.logDebug(logTag, "onRewardedVideoStarted");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Logger.logDebug(
                        logTag,
                        " onRewardedVideo! getType: "
                                + rewardItem.getType()
                                + " getAmount: "
                                + rewardItem.getAmount());
            }
        });

        // loadAd is skipped when the instance reports an ad already loaded.
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(addConfig.getRewardedAdUnitId(getActivity()), buildAdRequest());
        }
    }

    public boolean isRewardedVideoReady() {

        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    private AdRequest buildAdRequest() {

        Bundle extras = new Bundle();
        // The network extras cap content at rating "G", and tagForChildDirectedTreatment(false) is
        // set explicitly on the request.
        extras.putString("max_ad_content_rating", "G");

        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).tagForChildDirectedTreatment(false).build();
    }

    // ---- AppDataCallback class ----


    private class AppDataCallback extends AsyncHttpResponseHandler {

        /**
         * Copy of the token used for this request; only a non-empty one lets a successful reply
         * save the response timestamp.
         */
        private String fcmToken;

        AppDataCallback(String strGCMToken) {
            this.fcmToken = strGCMToken;
        }

        @Override
        public void onStart() {
            super.onStart();

            // The blocking progress dialog appears only when no response is cached; with a cache
            // the request runs silently in the background.
            if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() == 0) {
                showProgressDialog(true);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {

                // The bytes are decoded with the charset named by the lbl_utf8 string resource; an
                // unsupported name throws and is logged below.
                String response_str = new String(responseBody, getString(R.string.lbl_utf8));
                if (response_str.length() > 0) {

                    Logger.logDebug(logTag, "UpdateAppData response:" + response_str);
                    Type type = new TypeToken<ResponseApp>() {
                    }.getType();
                    ResponseApp appData = new Gson().fromJson(response_str, type);

                    if (appData != null) {

                        // Only statuscode 1 stores and parses the reply; any other status leaves
                        // the cache and the list unchanged.
                        if (appData.statuscode == 1) {

                            // The timestamp is saved only for requests sent with a token, matching
                            // onCreate, which uses the cache only when a token is stored.
                            if (this.fcmToken != null && this.fcmToken.length() != 0) {

                                Log.e(logTag, "UpdateAppData Try Complete With Fcm Token");
                                AppUtils.setStringPref(getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                            } else {
                                Log.e(logTag, "UpdateAppData Try Complete Without Fcm Token");
                            }

                            // The raw body becomes the new cached response before it is parsed as
                            // fresh data.
                            AppUtils.setStringPref(getActivity(), "last_responce_data", response_str);
                            setResponseParsedFromCache(true);
                        }
                    }
                } else if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0) {
                    setResponseParsedFromCache(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {

            super.onFinish();

            // onFinish runs after either outcome, so the progress dialog is hidden even when
            // onSuccess throws.
            showProgressDialog(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            Logger.logDebug(logTag, "error:" + error.getMessage());
            showProgressDialog(false);
            // A failed request falls back to the cached response if one exists; otherwise nothing
            // is shown beyond the hidden progress.
            if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0) {
                setResponseParsedFromCache(false);
            }
        }
    }
}
