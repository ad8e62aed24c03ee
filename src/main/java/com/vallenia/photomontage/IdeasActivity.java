/*
 * Shows one image full screen with zoom and lets the user download, delete, share, set as
 * wallpaper or return it to the caller for editing. onCreate takes the image from an image_data
 * JSON extra or from a copy of the application's shared image list at image_position, and the
 * arrow buttons step through that list. Each button goes through one click listener that first
 * requires storage permission. Sharing downloads the full-size image when no saved file exists,
 * writes it on a background task and resumes in finishDownload. Each share or wallpaper action
 * ends in shareToPackage, which scans the file with the media scanner and builds the final intent
 * on the UI thread.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.android.objects.ImageData;
import com.android.objects.ImageDataQueue;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.api.ApiRequests;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.adapters.AppShareAdapter;
import com.lornenex.oldage.faceswap.progress.ProgressDrawable;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IdeasActivity extends LocalBaseActivity {

    /**
     * Target of the full-size image. loadFullImage clears and refills it, and releaseImageView
     * cancels pending loads into it.
     */
    private ImageView fullPhotoView;
    /**
     * Adds zoom to fullPhotoView. After each image arrives, update() and setScale(1f) reset the
     * zoom so a new picture does not keep the old one's scale.
     */
    private PhotoViewAttacher imageViewAttacher;
    /**
     * Built lazily on the first showProgressDialog(true) and then reused, so the download spinner
     * is created at most once per activity.
     */
    private Dialog progressDialog;
    /**
     * Inline spinner for the on-screen image load, separate from the modal progressDialog used
     * while downloading.
     */
    private ProgressBar progressBar;
    /**
     * Image that every action applies to. While it is null, clicks do nothing and the download
     * icon is not updated.
     */
    private ImageData currentImage;
    /**
     * Index into imageList. It stays 0 when the intent has no image_position extra, and the arrow
     * handlers keep it between 0 and size minus 1.
     */
    private int imagePosition;
    private String tag = getClass().getSimpleName();
    /**
     * Set when the intent carries notify_open. Together with an image extra it hides the arrows,
     * and on its own it makes back navigate to SplashActivity.
     */
    boolean fromNotification = false;
    private AlertDialog deleteDialog;
    private ImageView downloadButton;
    private ImageLoader imageLoader;
    /**
     * Local copy filled by addAll, so clearing it for notification opens leaves the application's
     * list untouched.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_ideas);
        setActivity(this);
        // Fills imageList before the intent is read; the branch further down either clears it
        // again or refills it.
        loadImageList(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setupNotifications();

        // Opened from a notification, the parsed image is the one shown. Otherwise
        // showCurrentImage replaces it with imageList.get(imagePosition) when the list has more
        // than imagePosition entries.
        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("image_data")) {
            // The extra holds ImageData as JSON and is parsed with Gson; malformed JSON throws out
            // of onCreate.
            String json_data = this.getIntent().getExtras().getString("image_data");
            Logger.logDebug(tag, "Image Details::" + json_data);
            currentImage = new Gson().fromJson(json_data, ImageData.class);
        }

        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("image_position")) {
            // getInt falls back to 0 when the value is missing or is not an int.
            imagePosition = this.getIntent().getExtras().getInt("image_position", 0);
            Logger.logDebug(tag, "image_position::" + imagePosition);
        }

        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("notify_open")) {
            // Only the key's presence matters; its string value is only logged.
            Logger.logDebug(tag, "notify_open::" + this.getIntent().getExtras().getString("notify_open"));
            fromNotification = true;
            logViewItem("notify_open", "Image Details");
        }
        Logger.logDebug(tag, "is_from_notification::" + fromNotification);

        // The preference starts false, so logLevelEnd is reported only on the first open and is
        // skipped until the preference is cleared.
        if (!AppUtils.getBooleanPref(getActivity(), "mobile_level_achieved", false)) {
            AppUtils.setBooleanPref(getActivity(), "mobile_level_achieved", true);
            logLevelEnd("Image Details");
        }

        // Replaces the 720 default with the size AppShareHelper computes for this device;
        // loadFullImage passes it to getResizedImageUrl.
        requiredHeight = AppShareHelper.getImageSize(getActivity());
        // Must run before showCurrentImage, because loadFullImage calls imageLoader directly.
        initImageLoader();

        fullPhotoView = findViewById(R.id.imgFullPhoto);
        // The attacher wraps the view once, and loadFullImage calls update() on it for each new
        // bitmap.
        imageViewAttacher = new PhotoViewAttacher(fullPhotoView);
        imageViewAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        progressBar = findViewById(R.id.progressBarView);
        // Hidden until a load starts; the loading listener in loadFullImage toggles it.
        progressBar.setVisibility(View.GONE);

        ImageView shareButton = findViewById(R.id.img_share);
        // All eight buttons share onClickListener, which switches on the view id.
        shareButton.setOnClickListener(onClickListener);

        downloadButton = findViewById(R.id.img_download);
        downloadButton.setOnClickListener(onClickListener);

        ImageView shareWhatsAppButton = findViewById(R.id.img_share_what_app);
        shareWhatsAppButton.setOnClickListener(onClickListener);

        ImageView editImageButton = findViewById(R.id.img_edit_image);
        editImageButton.setOnClickListener(onClickListener);

        ImageView shareInstagramButton = findViewById(R.id.img_share_instagram);
        shareInstagramButton.setOnClickListener(onClickListener);

        ImageView setImageAsButton = findViewById(R.id.img_set_image_as);
        setImageAsButton.setOnClickListener(onClickListener);

        ImageView rightArrow = findViewById(R.id.img_right_arrow);
        rightArrow.setOnClickListener(onClickListener);

        ImageView leftArrow = findViewById(R.id.img_left_arrow);
        leftArrow.setOnClickListener(onClickListener);

        // Arrows are hidden, and the list emptied so that the intent's image stays shown, only when
        // both an image came in the intent and the activity was opened from a notification.
        if (currentImage != null && fromNotification) {
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            imageList.clear();
        } else {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
            // Refills the list so showCurrentImage can take imageList.get(imagePosition). If the
            // list is too short, the intent's image, if any, stays current.
            loadImageList(getActivity());
        }

        // Runs after downloadButton is assigned, because it sets the download icon through
        // updateDownloadButton.
        showCurrentImage();

        loadNativeBannerAd();

        preloadInterstitialAd();
    }

    /**
     * On Android 8.0 and later, where notifications need a channel, registers the default channel
     * at low importance. It then logs every intent extra at warning level and only reads them.
     */
    private void setupNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Configure the notification channel.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logWarning(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    /**
     * Keeps the library's singleton ImageLoader for the display, download and cache-eviction calls
     * below; an exception here is only logged.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces imageList's contents with the list held by MyApplication, so the application class
     * must be MyApplication. A failed cast is logged and leaves the list as it was. An exception
     * from addAll, such as a null list, is logged after the clear, so the list stays empty.
     */
    public void loadImageList(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll(myApplication.getImageList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Picks the image at imagePosition when the list is long enough. For example, size 5 and
     * position 2 gives item 2, while an empty list keeps whatever currentImage holds, such as the
     * image parsed from the intent. It then refreshes the download icon and starts the full-size
     * load.
     */
    public void showCurrentImage() {
        Logger.logDebug(tag, "ideasListData.size():" + imageList.size());
        Logger.logDebug(tag, "image_position:" + imagePosition);

        if (imageList.size() > imagePosition) {
            currentImage = imageList.get(imagePosition);
        }

        updateDownloadButton();
        loadFullImage();
    }

    /**
     * Clears the previous picture first so it is not visible while the new one loads, then
     * requests the resized URL at requiredHeight. The listener shows the inline spinner on start
     * and hides it on cancel, completion and failure; only a failure shows a message.
     */
    private void loadFullImage() {
        fullPhotoView.setImageResource(0);
        fullPhotoView.setImageBitmap(null);

        if (currentImage != null) {

            Logger.logDebug(tag, "required_height:" + requiredHeight);
            imageLoader.displayImage(ApiRequests.getResizedImageUrl(currentImage, requiredHeight), fullPhotoView, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        showProgress(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        showProgress(false);
                        // update() makes the attacher recompute its matrix for the new drawable,
                        // and setScale(1f) drops any zoom left from the previous image.
                        imageViewAttacher.update();
                        imageViewAttacher.setScale(1f);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        showProgress(false);
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    showProgress(true);
                }
            });
        }
    }

    /**
     * Every action, including delete and edit, requires storage permission. Without it a click
     * only asks for it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When permission is missing, the request is sent and this click is dropped, so the
            // user has to tap again after granting.
            boolean permissionMissing = !hasStoragePermission();
            if (permissionMissing) {
                requestStoragePermission(AppConstants.cancelCode);
            }
            if (permissionMissing) {
                return;
            }

            // Nothing to act on when neither the intent nor the list supplied an image.
            if (currentImage == null) {
                return;
            }
            switch (v.getId()) {

                case R.id.img_set_image_as: {
                    // The integer passed to shareImage selects the action, as listed above
                    // shareImage.
                    shareImage(currentImage, 1);
                    break;
                }

                case R.id.img_share_what_app: {
                    // The target app has to be installed. Otherwise only a message is shown and
                    // nothing is downloaded.
                    if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                        shareImage(currentImage, 3);
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                }

                case R.id.img_share_instagram: {
                    if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                        shareImage(currentImage, 4);
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                }

                case R.id.img_share: {
                    shareImage(currentImage, 2);
                    break;
                }

                case R.id.img_download: {
                    // The same button toggles: a saved image is offered for deletion, and an
                    // unsaved one is downloaded with share type 0.
                    if (AppUtils.isImageDownloaded(getActivity(), currentImage)) {
                        confirmDelete(currentImage);
                    } else {
                        shareImage(currentImage, 0);
                    }
                    break;
                }

                case R.id.img_edit_image: {
                    try {
                        // Passes returnImagePath to processDirectAd as a callback, so the result
                        // is delivered only when that callback runs.
                        processDirectAd(this::returnImagePath);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
                }

                case R.id.img_left_arrow: {
                    // The left arrow moves forward to imagePosition + 1 and stops at the last
                    // index; with 3 images, position 2 stays at 2.
                    if (imageList.size() != 0 && imagePosition < imageList.size() - 1) {
                        imagePosition = imagePosition + 1;
                        showCurrentImage();
                    }
                    break;
                }

                case R.id.img_right_arrow: {
                    // The right arrow steps back toward index 0 and stops there; neither arrow
                    // wraps around.
                    if (imagePosition > 0) {
                        imagePosition = imagePosition - 1;
                        showCurrentImage();
                    }
                    break;
                }
            }
        }

        // Returns the image's full-size URL to the caller under image_path with RESULT_OK and
        // closes this screen; the editing happens in the caller.
        private void returnImagePath() {
            String url = ApiRequests.getImageUrl(currentImage);
            Intent intent = new Intent();
            intent.putExtra("image_path", url);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    /**
     * This initializer runs before onCreate, which overwrites the value with
     * AppShareHelper.getImageSize before any image loads.
     */
    private int requiredHeight = 720;

    /**
     * Shows a modal, non-cancelable loading dialog for downloads, with a transparent background, a
     * loading label and the custom ProgressDrawable. Hiding cancels the same instance, so a later
     * call can show it again without rebuilding it.
     */
    private void showProgressDialog(boolean shouldShow) {
        try {
            if (shouldShow) {

                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView textView = window.findViewById(R.id.txt_message);
                        textView.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // Prevents a second show() when another download starts while the dialog is
                // already up.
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
            try {
                Logger.logException(e);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    // share_type: 0 download, 1 set as wallpaper, 2 share chooser, 3 WhatsApp, 4 Instagram, 5 Facebook
    public void shareImage(final ImageData share_imageData, final int share_type) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        final boolean is_downloaded = AppUtils.isImageDownloaded(getActivity(), share_imageData);
        if (is_downloaded) {
            final String filePath = AppUtils.getImagePath(share_imageData);
            if (filePath != null && filePath.length() > 0) {
                if (share_type == 1) {
                    shareToPackage(getActivity(), filePath, "set_wallpaper");
                } else if (share_type == 2) {
                    showShareChooser(getActivity(), filePath);
                } else if (share_type == 3) {
                    shareToPackage(getActivity(), filePath, "com.whatsapp");
                } else if (share_type == 4) {
                    shareToPackage(getActivity(), filePath, "com.instagram.android");
                } else if (share_type == 5) {
                    shareToPackage(getActivity(), filePath, "com.facebook.katana");
                }
            }
        } else {
            ImageDataQueue share_queue = new ImageDataQueue();
            share_queue.share_imageData = share_imageData;
            share_queue.share_type = share_type;

            try {
                String sdcardPath = AppUtils.getDownloadFolder(getActivity(), true);
                // A null or empty download folder path stops the download without any message.
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    downloadImage(share_queue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Fetches the full-size URL, not the resized display one, after evicting it from both caches
     * so a stale cached copy is not saved. The listener drives the modal dialog: it is shown on
     * start, hidden on cancel or failure, and left up on success until onSaveFinished closes it.
     */
    public void downloadImage(final ImageDataQueue queue) {
        String url_path = ApiRequests.getImageUrl(queue.share_imageData);
        Logger.logDebug(tag, "url_path:" + url_path);
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());

        imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    new SaveBitmapTask(queue, loadedImage).execute(new String[0]);
                } else {
                    showProgressDialog(false);
                    permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false);
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressDialog(true);
            }
        });
    }

    /**
     * Writes the downloaded bitmap on a background thread and reports back on the UI thread. As a
     * raw AsyncTask, doInBackground receives Object[] and casts it to String[], which works
     * because execute is given a String[]; the parameters themselves are not used.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveBitmapTask extends AsyncTask {
        private ImageDataQueue queue;
        private Bitmap loadedImage;
        /**
         * Saves at full quality as jpg.
         */
        private int quality = 100;
        private String extension = "jpg";
        private String fileName = "";

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveImageFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveFinished((String) result);
        }

        SaveBitmapTask(ImageDataQueue queue, Bitmap bitmap) {
            this.queue = queue;
            this.loadedImage = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String saveImageFile(String... params) {
            String filePath = null;
            try {
                // Combines a fixed prefix with the image's id and name, so the same image always
                // gives the same file name.
                fileName = "Face App Pro_" + queue.share_imageData.id + "_" + queue.share_imageData.name;

                // A null bitmap, or any exception from saveBitmap, leaves the path null, which
                // onSaveFinished reports as a failed save.
                if (loadedImage != null) {
                    try {
                        filePath = AppUtils.saveBitmap(getActivity(), loadedImage, fileName, quality, extension);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
            return filePath;
        }

        /**
         * Runs on the UI thread via onPostExecute and closes the dialog first in every case. A
         * non-empty path to an existing file goes to finishDownload. A path whose file is missing
         * is deleted and reported as not found. A null or empty path shows the save-failed
         * message.
         */
        protected void onSaveFinished(String filePath) {
            super.onPostExecute(filePath);
            try {
                showProgressDialog(false);
                if (filePath != null && filePath.length() != 0) {
                    Logger.logDebug(tag, "Wallpaper has been download successfully.");
                    File f = new File(filePath);
                    if (f.exists()) {
                        finishDownload(queue);
                    } else {
                        AppUtils.deleteFile(getActivity(), f);
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    permissionHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                }
            } catch (Exception e) {
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                Logger.logException(e);
            }
        }
    }

    /**
     * Looks up the saved path again through AppUtils.getImagePath instead of using the path
     * SaveBitmapTask returned, so nothing happens unless that lookup gives a non-empty path. It
     * asks the media scanner to index the file, then runs the queued action; type 0, or any type
     * not listed, only shows the downloaded message.
     */
    public void finishDownload(final ImageDataQueue queue) {
        String filePath = AppUtils.getImagePath(queue.share_imageData);
        if (filePath != null && filePath.length() > 0) {
            Logger.logDebug("sdcardPath", filePath);
            File f = new File(filePath);
            AppUtils.scanMediaFile(getActivity(), f);
            if (queue.share_type == 1) {
                shareToPackage(getActivity(), filePath, "set_wallpaper");
            } else if (queue.share_type == 2) {
                showShareChooser(getActivity(), filePath);
            } else if (queue.share_type == 3) {
                shareToPackage(getActivity(), filePath, "com.whatsapp");
            } else if (queue.share_type == 4) {
                shareToPackage(getActivity(), filePath, "com.instagram.android");
            } else if (queue.share_type == 5) {
                shareToPackage(getActivity(), filePath, "com.facebook.katana");
            } else {
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_downloaded_successfully));
            }
            // RESULT_OK is set for the activity that started this one, and the icon then switches
            // from download to delete.
            setResult(Activity.RESULT_OK);
            updateDownloadButton();
        }
    }


    /**
     * Builds its own share picker: it lists every activity that accepts an ACTION_SEND of this
     * image in a RecyclerView dialog. Picking an entry goes through shareWithApp, which calls
     * shareToPackage with that package and closes the dialog.
     */
    public void showShareChooser(Activity activity, String picPath) {
        // The text after the last dot becomes the MIME subtype, so /sdcard/x/a.jpg gives jpg and
        // image/jpg. The path must contain a dot, or substring(-1) throws.
        String ext = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
        Log.e(tag, "picUri extension : " + ext);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // This file URI is only used to find matching apps. The actual share uses the content URI
        // returned later by the media scanner.
        final Uri path = Uri.fromFile(new File(picPath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        shareIntent.setType("image/" + ext);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = activity.getPackageManager();
        ArrayList<AppDetails> share_list = new ArrayList<>();
        List<ResolveInfo> apps = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < apps.size(); i++) {
            AppDetails appDetails = new AppDetails();
            appDetails.packagename = apps.get(i).activityInfo.packageName;
            appDetails.app_name = String.valueOf(apps.get(i).loadLabel(activity.getPackageManager()));
            appDetails.drawable = apps.get(i).loadIcon(activity.getPackageManager());
            share_list.add(appDetails);

        }
        final Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When the window is null, the dialog is never filled or shown.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);

            dialog.setContentView(R.layout.list_default_share_apps);

            TextView txt_title = window.findViewById(R.id.dialogtitle);
            txt_title.setText(R.string.lbl_share_image_via);

            RecyclerView list_share_apps = window.findViewById(R.id.list_share_apps);
            list_share_apps.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            list_share_apps.setItemAnimator(new DefaultItemAnimator());
            list_share_apps.setHasFixedSize(true);

            AppShareAdapter shareAdapter = new AppShareAdapter();
            list_share_apps.setAdapter(shareAdapter);
            shareAdapter.setApps(share_list);
            shareAdapter.setOnItemClickListener(appDetails -> shareWithApp(activity, picPath, dialog, appDetails));

            // On dismiss, the list, adapter and RecyclerView are emptied so the dialog no longer
            // holds the icons and item views.
            dialog.setOnDismissListener(di -> clearShareList(share_list, shareAdapter, list_share_apps, di));
            dialog.show();
            try {
                // Sizing happens after show() and sets both sides to 90% of the display, so 1080
                // by 1920 pixels gives 972 by 1728.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                int w = displaymetrics.widthPixels;
                int h = displaymetrics.heightPixels;

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());
                lp.width = (int) (w * 0.90f);
                lp.height = (int) (h * 0.90f);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareWithApp(Activity activity, String picPath, Dialog dialog, AppDetails appDetails) {
        shareToPackage(activity, picPath, appDetails.packagename);
        dialog.dismiss();
    }

    /**
     * Empties the backing list and the adapter, then detaches the adapter; any exception is only
     * printed.
     */
    private static void clearShareList(ArrayList<AppDetails> share_list, AppShareAdapter shareAdapter, RecyclerView list_share_apps, DialogInterface di) {
        try {
            share_list.clear();
            shareAdapter.clearApps();
            list_share_apps.removeAllViews();
            list_share_apps.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a network connection, then defers the work to processDirectAd, which receives
     * scanAndShare as the callback.
     */
    public void shareToPackage(Activity activity, String picPath, String package_name) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        processDirectAd(() -> scanAndShare(picPath, activity, package_name));
    }

    /**
     * Skips any path that is not a regular file. Scanning first gets the file indexed by the media
     * store, and the resulting content URI is what the intent carries.
     */
    private void scanAndShare(String picPath, Activity activity, String package_name) {
        try {
            File file = new File(picPath);
            if (!file.isFile()) return;
            // The scan completion callback is not tied to the UI thread, so shareUri moves the
            // launch onto it.
            MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null,
                    (path, uri) -> shareUri(activity, package_name, path, uri));
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void shareUri(Activity activity, String package_name, String picPath, Uri uri) {
        try {
            activity.runOnUiThread(() -> launchShareIntent(uri, picPath, package_name, activity));
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Picks the intent from package_name. The value set_wallpaper opens an ACTION_ATTACH_DATA
     * chooser, a named package gets a send intent restricted to that package, and a null or empty
     * name falls back to a plain viewer.
     */
    private void launchShareIntent(Uri finalUri, String picPath, String package_name, Activity activity) {

        Logger.logDebug(tag, "picUri : " + finalUri);
        Logger.logDebug(tag, "picPath : " + picPath);
        // Same extension rule as showShareChooser, but applied to the path the scanner reports.
        String ext = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
        Logger.logDebug(tag, "picUri extension : " + ext);

        if (package_name != null && package_name.length() != 0 && package_name.equalsIgnoreCase("set_wallpaper")) {
            try {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(finalUri, "image/" + ext);
                intent.putExtra("mimeType", "image/" + ext);
                Intent crpIntent = Intent.createChooser(intent, "Set as:");
                boolean resolved = false;
                // The chooser wrapper is checked for default-matching activities; when none
                // resolve, the image is opened with ACTION_VIEW instead.
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(crpIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resInfo.size() > 0) {
                    resolved = true;
                } else {
                    resolved = false;
                }
                if (resolved) {
                    activity.startActivityForResult(crpIntent, AppConstants.requestCode);
                } else {
                    Intent intentResolve = new Intent();
                    intentResolve.setAction(android.content.Intent.ACTION_VIEW);
                    intentResolve.setDataAndType(finalUri, "image/" + ext);
                    activity.startActivityForResult(intentResolve, AppConstants.requestCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // For every non-null target except the messaging package tested first in the click
                // handler, the share message is copied to the clipboard and the user is told. An
                // empty name also passes this test, so the caption is copied before falling
                // through to the viewer.
                if (package_name != null && !package_name.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppShareHelper.getShareMessage(activity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    permissionHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (package_name != null && package_name.length() != 0) {
                // Names with the prefix tested here get ACTION_SEND_MULTIPLE with a one-element
                // URI list and no text. Every other package gets ACTION_SEND with the share
                // message and subject.
                if (package_name.startsWith("com.facebook")) {
                    try {
                        ArrayList<Uri> imageUris = new ArrayList<>();
                        imageUris.add(finalUri);
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        intent.setType("image/" + ext);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(package_name);
                        activity.startActivityForResult(intent, AppConstants.requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, finalUri);
                        intent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.getShareMessage(activity));
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        intent.setType("image/" + ext);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(package_name);
                        activity.startActivityForResult(intent, AppConstants.requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A null or empty package name opens the image in any app that can view it.
                try {
                    Intent intentResolve = new Intent();
                    intentResolve.setAction(android.content.Intent.ACTION_VIEW);
                    intentResolve.setDataAndType(finalUri, "image/" + ext);
                    activity.startActivityForResult(intentResolve, AppConstants.requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes and drops any earlier confirmation so that at most one delete dialog exists at a
     * time.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks before deleting the saved copy: Delete runs deleteImage, and Cancel only dismisses the
     * dialog.
     */
    public void confirmDelete(final ImageData image) {
        try {
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del, (di, i) -> deleteImage(image, di, i));
            builder.setNegativeButton(R.string.btn_cancel, (di, i) -> cancelDelete(di, i));
            deleteDialog = builder.create();
            deleteDialog.show();
            // The buttons are recolored after show(), because AlertDialog creates them only when
            // shown and getButton returns null before that.
            deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.bg_theme_system));
            deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Checks again that the image is saved, then deletes the file and evicts its absolute path
     * from both image caches. RESULT_OK and the icon refresh happen whenever the image was saved,
     * even if its path came back empty.
     */
    private void deleteImage(ImageData image, DialogInterface di, int i) {
        try {
            if (di != null) di.dismiss();
            if (AppUtils.isImageDownloaded(getActivity(), image)) {
                String filePath = AppUtils.getImagePath(image);
                if (filePath != null && filePath.length() > 0) {
                    File f = new File(filePath);
                    AppUtils.deleteFile(getActivity(), f);
                    try {
                        DiskCacheUtils.removeFromCache(f.getAbsolutePath(), imageLoader.getDiskCache());
                        MemoryCacheUtils.removeFromCache(f.getAbsolutePath(), imageLoader.getMemoryCache());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setResult(Activity.RESULT_OK);
                updateDownloadButton();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only dismisses the dialog; the saved file is left alone.
     */
    private static void cancelDelete(DialogInterface di, int i) {
        if (di != null) try {
            di.dismiss();
        } catch (Exception e) {
                Logger.logException(e);
            }
    }

    /**
     * The download button doubles as delete: it shows the delete icon when the current image is
     * saved and the download icon otherwise, matching the toggle in the click handler.
     */
    private void updateDownloadButton() {
        if (currentImage != null) {
            boolean is_downloaded = AppUtils.isImageDownloaded(getActivity(), currentImage);
            if (!is_downloaded) {
                downloadButton.setImageResource(R.drawable.image_ideas_download_selector);
            } else {
                downloadButton.setImageResource(R.drawable.image_ideas_delete_image_selector);
            }
        }
    }

    /**
     * Controls the inline spinner over the full-size image; downloads use showProgressDialog
     * instead.
     */
    public void showProgress(boolean shouldLoad) {
        if (shouldLoad) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the view and cancels its pending display task, so a load still running is not
     * delivered into the destroyed view.
     */
    private void releaseImageView() {
        try {
            fullPhotoView.invalidate();
            fullPhotoView.setImageResource(0);
            fullPhotoView.setTag(null);
            imageLoader.cancelDisplayTask(fullPhotoView);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            releaseImageView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (fromNotification) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
