/*
 * Lets the user crop and rotate the image named by the "image_path" extra, then saves the crop as
 * a PNG in app file storage and returns its absolute path under the same extra. onCreate reads the
 * extra, and setupViews picks a load route from the form of the path: an existing file whose path
 * contains the package name and an http(s) URL both go through ImageLoader, and any other path
 * goes through the media scanner so CropImageView can load the Uri the scan returns. The Done
 * listener saves on an AsyncTask worker and then finishes. showProgressDialog reuses one lazily
 * built dialog to cover both loading and saving. A back press reports RESULT_CANCELED.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.dialogs.MessageHelper;
import com.lornenex.oldage.faceswap.progress.ProgressDrawable;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends LocalBaseActivity {

    private String logTag = getClass().getSimpleName();
    /**
     * Stays null until the first showProgressDialog(true) builds it, and is reused after that.
     */
    private Dialog progressDialog;
    /**
     * Assigned in doInBackground just before saveCroppedImage reads it, so it stays null until
     * Done is pressed.
     */
    private File croppedFile;
    private CropImageView cropImageView;
    private String imagePath;
    private MessageHelper toastHelper = new MessageHelper();
    private ImageLoader imageLoader;
    /**
     * Wired to the counter-clockwise button. The null check skips clicks that arrive once
     * onDestroy has cleared the view.
     */
    View.OnClickListener rotateLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    View.OnClickListener rotateRightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    /**
     * FREE lets the frame take any aspect ratio, while the square listener below fixes it at 1:1.
     */
    View.OnClickListener freeCropListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    View.OnClickListener squareCropListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    View.OnClickListener doneListener = new View.OnClickListener() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onClick(View v) {
            // Without storage permission, this click only requests it and returns, so nothing is
            // saved until Done is pressed again after the permission is granted.
            boolean isNeedPermission;
            if (!hasStoragePermission()) {
                isNeedPermission = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSION);
            } else {
                isNeedPermission = false;
            }
            if (isNeedPermission) {
                return;
            }
            try {
                // The save runs off the UI thread while the progress dialog is up. The dialog is
                // opened in onPreExecute and closed in finishTask, both on the UI thread.
                AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(true);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The name uses whole seconds since the epoch: 1234567890 ms becomes
                            // 1234567 and gives "cropped_1234567.png", so two saves within the
                            // same second map to the same file.
                            croppedFile = new File(getFilesDir(), "cropped_" + (System.currentTimeMillis() / 1000) + ".png");
                            Intent resIntent = new Intent();
                            // If anything here throws, setResult is skipped and the caller gets
                            // the activity's default result, RESULT_CANCELED.
                            resIntent.putExtra("image_path", saveCroppedImage());
                            setResult(RESULT_OK, resIntent);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        finishTask(result);
                    }

                    // The dialog is hidden and the activity finishes whether or not the save
                    // succeeded.
                    protected void finishTask(Void result) {
                        super.onPostExecute(result);
                        showProgressDialog(false);
                        finish();
                    }
                };
                task.execute();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.initialize(this);
        setContentView(R.layout.activity_cropphoto);

        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Without an "image_path" extra, nothing is set up and the activity finishes at once with
        // no result set.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");
            initImageLoader();
            setupViews();
            loadBannerAd();
            return;
        }
        finish();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void setupViews() {
        cropImageView = findViewById(R.id.cropImageView);
        // The initial mode matches the free-crop button. Handles are always visible, while guide
        // lines appear only during touch.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        findViewById(R.id.img_crop_done).setOnClickListener(doneListener);
        findViewById(R.id.img_crop_free).setOnClickListener(freeCropListener);
        findViewById(R.id.img_crop_square).setOnClickListener(squareCropListener);

        findViewById(R.id.img_rotate_clockwise).setOnClickListener(rotateRightListener);
        findViewById(R.id.img_rotate_counter_clockwise).setOnClickListener(rotateLeftListener);

        try {
            // The checks run in order: a path containing the package name is treated as a local
            // file and loaded only if it exists, an http or https prefix is passed to ImageLoader
            // as it is, and anything else goes through the media scanner.
            if (imagePath.contains(getPackageName())) {
                File file = new File(imagePath);
                if (file.exists()) {
                    loadImageFromPath("file:///" + file.getAbsolutePath());
                }
            } else if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
                loadImageFromPath(imagePath);
            } else {
                loadLocalImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    private void loadImageFromPath(String imageURL) {
        Logger.logDebug(logTag, "file_path:" + imageURL);
        // The URL is evicted from both caches first, so a file rewritten at the same path is
        // decoded again instead of being served from an earlier cached copy.
        DiskCacheUtils.removeFromCache(imageURL, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(imageURL, imageLoader.getMemoryCache());

        imageLoader.loadImage(imageURL, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                Logger.logDebug(logTag, "onLoadingStarted");
                // Each of the three terminal callbacks below hides the dialog again, so it never
                // stays up after a load ends.
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap image) {
                Logger.logDebug(logTag, "Image Loaded");
                showProgressDialog(false);
                // The bitmap is set only on success. On failure or cancel the view stays empty and
                // no message is shown, unlike the media-scanner route.
                cropImageView.setImageBitmap(image);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }

    /**
     * Writes the crop as PNG, where the quality argument has no effect. An IOException is only
     * printed, and the path is returned whether or not the write succeeded.
     */
    private String saveCroppedImage() {
        // Runs on the AsyncTask worker thread and reads cropImageView from there.
        Bitmap image = cropImageView.getCroppedBitmap();
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        AppUtils.scanMediaFile(getActivity(), croppedFile);
        Logger.logDebug(logTag, "crop_path:" + croppedFile.getAbsolutePath());
        return croppedFile.getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set explicitly before the default handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void loadLocalImage() {
        Logger.logDebug(logTag, "file_path:" + imagePath);
        try {
            // Every branch below closes this dialog: the else and catch directly, and a started
            // scan through handleScanResult or the load callback.
            showProgressDialog(true);
            final File originalFile = new File(imagePath);
            if (originalFile.isFile()) {
                // Only regular files are scanned; a directory or missing path starts no scan and
                // fails at once.
                MediaScannerConnection.scanFile(getActivity(), new String[]{originalFile.toString()}, null, (path, uri) -> handleScanResult(path, uri));
            } else {
                showProgressDialog(false);
                toastHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
            }
        } catch (Exception e) {
            Logger.logException(e);
            showProgressDialog(false);
            toastHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * The scan listener is not called on the UI thread, so the load is posted there. A null uri
     * means the scan produced no entry: nothing is loaded, and the failure is shown there.
     */
    private void handleScanResult(String path, Uri uri) {
        if (uri != null) {
            try {
                // This try covers only posting the work. Failures inside the load are reported
                // through the LoadCallback in loadImageFromUri.
                getActivity().runOnUiThread(() -> loadImageFromUri(uri));
            } catch (Exception e) {
                Logger.logException(e);
                showProgressDialog(false);
                toastHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
            }
        } else {
            getActivity().runOnUiThread(() -> {
                showProgressDialog(false);
                toastHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
            });
        }
    }

    private void loadImageFromUri(Uri picUri) {
        Logger.logDebug(logTag, "picUri : " + picUri);
        try {
            // startLoad reports back through the callback, which closes the dialog that
            // loadLocalImage opened. onError also shows the failure message.
            cropImageView.startLoad(picUri, new LoadCallback() {
                @Override
                public void onSuccess() {
                    showProgressDialog(false);
                }

                @Override
                public void onError(Throwable e) {
                    showProgressDialog(false);
                    toastHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showProgressDialog(boolean show) {
        if (show) {
            try {
                // The dialog is built once and made non-cancelable, so a back press cannot close
                // it during a load or a save.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));

                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // The isShowing check makes repeated show requests harmless, for example
                // onLoadingStarted arriving while the dialog is already up.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        } else {
            try {
                if (progressDialog != null) {
                    // The dialog object is kept after it closes, so the next show reuses it
                    // without rebuilding the layout.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // When onCreate finished early because the extra was missing, cropImageView is null
            // here and the resulting exception is caught. Nulling the field makes the click
            // listeners' checks skip any later clicks.
            cropImageView.setImageBitmap(null);
            cropImageView = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

}
