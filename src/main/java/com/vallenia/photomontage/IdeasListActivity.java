/*
 * Shows the idea images of one category as a scrolling list and lets the user download, delete,
 * set or share each image. The list is filled first from the local database and then page by page
 * from a server. A background task loads saved rows into imageDataList; when there are none,
 * loadMoreIdeas posts a request whose body IdeasResponseHandler keeps in responseBody for
 * FetchIdeasTask to parse, save and append. The loading flag controls paging: it is cleared while
 * a request runs and set again after a load that reports more rows, and the scroll listener only
 * requests a page while it is set. Row taps go through onIdeaItemClick to shareImage, which
 * downloads the image when no local copy exists and then passes the saved path to a share or
 * set-as intent.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.ImageDataQueue;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.adapters.AppShareAdapter;
import com.lornenex.oldage.faceswap.adapters.IdeasAdapter;
import com.lornenex.oldage.faceswap.api.ApiRequests;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.lornenex.oldage.faceswap.database.DataCleaner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cz.msebera.android.httpclient.Header;
import com.google.gson.reflect.TypeToken;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.al.RecyclerViewHelper;
import com.lornenex.oldage.faceswap.progress.ProgressDrawable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IdeasListActivity extends LocalBaseActivity {
    private RecyclerView imageList;
    private IdeasAdapter adapter;
    private TextView emptyView;
    private Dialog progressDialog;
    /**
     * True means another page may be requested. The scroll listener only pages while it is set,
     * loadMoreIdeas clears it before each request, and applyLoadingState sets it after a load
     * whose result is true.
     */
    private boolean loading;
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private ImageLoader imageLoader;
    private AlertDialog deleteDialog;
    /**
     * Rows shown by the adapter, in load order: saved database rows first, then each fetched page
     * appended. Positions here match the adapter positions used by updateImageAt.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<>();
    /**
     * Category whose ideas are listed. It is sent with every page request and is the database key
     * for saved and inserted rows.
     */
    private String categoryId;
    private DataCleaner databaseHelper;
    /**
     * Client of the latest page request, kept so that the next request or onDestroy can cancel it.
     */
    private AsyncHttpClient httpClient;
    /**
     * Raw body of the latest successful page response. IdeasResponseHandler writes it and
     * FetchIdeasTask reads it; it is null when the request failed or nothing has arrived yet.
     */
    private String responseBody;
    /**
     * Parse target type and parsed result of the latest page, held on fields until onDestroy
     * releases them.
     */
    private Type responseType;
    private Category category;

    /**
     * Requests the next page once the user scrolls within five rows of the end of the list.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // RecyclerViewHelper supplies the adapter's item count and the first visible position;
            // the RecyclerView's child count serves as the number of visible rows.
            RecyclerViewHelper viewHelper = RecyclerViewHelper.create(recyclerView);
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = viewHelper.getItemCount();
            int pastVisiblesItems = viewHelper.getFirstVisiblePosition();
            // Example: with 30 rows, 4 children on screen and the first visible row at position
            // 21, 21 + 4 = 25 reaches 30 - 5, so a page is requested if the flag allows it.
            if (pastVisiblesItems + visibleItemCount >= totalItemCount - 5) {
                // The flag is cleared as soon as a request starts, so the many scroll events that
                // arrive while it runs do not start a second one.
                if (isLoading())
                    loadMoreIdeas();
            }

        }
    };

    /**
     * Sets up the list and reads the category, then starts the saved-rows task; paging stays off
     * until that task or a page load sets the flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_ideas_list);
        // setActivity(this) runs before any getActivity() call below.
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // The category comes from the launching intent's "category_id" extra when present,
        // otherwise from the value kept by AppShareHelper.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");
        } else {
            categoryId = AppShareHelper.getCategoryId(getActivity());

        }
        databaseHelper = new DataCleaner(getActivity());
        initImageLoader();
        imageList = findViewById(R.id.list_ideas);
        imageList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        imageList.setItemAnimator(new DefaultItemAnimator());
        // The scroll listener is added before any data loads and does nothing until the loading
        // flag is first set.
        imageList.addOnScrollListener(scrollListener);
        adapter = new IdeasAdapter(getActivity(), imageLoader);
        imageList.setAdapter(adapter);
        imageList.setHasFixedSize(true);
        // Each row tap reports its position and the tapped view, whose tag carries that row's
        // ImageData.
        adapter.setOnIdeasItemClickListener((final int ideaPosition, final View view) -> {
            onIdeaItemClick(ideaPosition, view);
        });
        emptyView = findViewById(R.id.txt_no_ideas);
        emptyView.setVisibility(View.GONE);
        // Empties the list and pushes it to the application object, then reads it back, before the
        // database task fills it.
        try {
            imageDataList.clear();
            storeImages(getActivity(), imageDataList);
            restoreImages(getActivity());
            // The saved-rows task starts only after the list has been emptied, so its rows are
            // appended to an empty list.
            new LoadSavedImagesTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadNativeBannerAd();
        preloadInterstitialAd();
    }

    /**
     * Dispatches a tap on one of a row's buttons by the view id. Storage permission is requested
     * first, and the tap is dropped until it is granted; a view without an ImageData tag is
     * ignored.
     */
    private void onIdeaItemClick(final int ideaPosition, View view) {
        final ImageData share_imageData = (ImageData) view.getTag();
        //---if permissions are not granted then stop execution of action---
        boolean cancel = false;
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.cancelCode);
            cancel = true;
        }
        if (cancel)
            return;
        if (share_imageData == null)
            return;
        // share_type codes used by shareImage and onDownloadFinished: 0 download only, 1 set as, 2
        // app chooser, 3 WhatsApp, 4 Instagram, 5 Facebook.
        switch (view.getId()) {
            case R.id.img_download: {
                // The download button toggles. An image already on disk offers deletion; otherwise
                // it is downloaded with type 0, which ends in a "downloaded" message.
                boolean isImageExists = AppUtils.isImageDownloaded(getActivity(), share_imageData);
                if (isImageExists) {
                    confirmDelete(ideaPosition, share_imageData);
                } else {
                    shareImage(ideaPosition, share_imageData, 0);
                }
                break;
            }
            case R.id.img_set_image_as:
                shareImage(ideaPosition, share_imageData, 1);
                break;
            case R.id.img_share:
                shareImage(ideaPosition, share_imageData, 2);
                break;
            case R.id.img_share_what_app:
                // WhatsApp and Instagram shares first check that the app is installed and
                // otherwise only show a message.
                if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                    shareImage(ideaPosition, share_imageData, 3);
                } else {
                    permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                }
                break;
            case R.id.img_share_instagram:
                if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                    shareImage(ideaPosition, share_imageData, 4);
                } else {
                    permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                }
                break;
            case R.id.img_ideas:
                // The detail screen opens through processDirectAd, which receives the opening step
                // as a callback.
                processDirectAd(() -> openIdeasScreen(ideaPosition));
                break;
        }
    }

    /**
     * Opens IdeasActivity at the tapped position in the same category; its result comes back to
     * onActivityResult under dialogCode.
     */
    private void openIdeasScreen(int ideaPosition) {
        Intent intent = new Intent(getActivity(), IdeasActivity.class);
        intent.putExtra("category_id",categoryId);
        intent.putExtra("image_position", ideaPosition);
        startActivityForResult(intent, AppConstants.dialogCode);
    }

    /**
     * Gets the ImageLoader singleton that the adapter, the downloads and the cache eviction share.
     * A failure is only logged and leaves imageLoader null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setLoading() {
        loading = true;
    }

    public void clearLoading() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Requests the next page of ideas for the category, using the current adapter count as the
     * offset. For example, with 20 rows shown the request asks from "20". Without a connection
     * only an alert is shown and the flag is left as it was.
     */
    public void loadMoreIdeas() {
        try {
            boolean isInternetPresent = AppUtils.isNetworkAvailable(getActivity());
            if (isInternetPresent) {
                RequestParams params = ApiRequests.getIdeasParams(getActivity(), categoryId, String.valueOf(adapter.getItemCount()));
                Logger.logDebug(TAG, "params:" + params);
                // Clearing the flag first stops the scroll listener from firing another request
                // while this one runs.
                clearLoading();
                // Cleared so a failed request leaves no earlier page for FetchIdeasTask to parse.
                responseBody = null;
                // Any earlier request still running is cancelled, so only one response handler
                // writes responseBody.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // A new client is made for each request on the standard ports 80 and 443; the true
                // argument is the library's switch for its no-HTTP-response workaround.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.setupHttpClient(getActivity(), httpClient, true);
                // IdeasResponseHandler receives the response and passes the parse to
                // FetchIdeasTask.
                httpClient.post(getActivity(), ApiRequests.getIdeasUrl(), params, new IdeasResponseHandler());
            } else {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Hands the list to the application object so it can be reached outside this activity. If the
     * application is not a MyApplication, the cast failure is only logged.
     */
    public void storeImages(Context context, ArrayList<ImageData> images) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.setImageList(images);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces imageDataList's contents with the list held by the application object; clearing
     * first keeps rows from being doubled.
     */
    public void restoreImages(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            imageDataList.clear();
            imageDataList.addAll(myApplication.getImageList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the empty-state text when there are no rows and hides it otherwise, then passes the
     * current list to the adapter.
     */
    private void refreshImageList() {
        if (imageDataList == null || imageDataList.size() <= 0) {
            if (emptyView.getVisibility() == View.GONE)
                emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);
        }
        adapter.setImages(imageDataList);
    }

    /**
     * Shows or hides one shared loading dialog. It is built on first show, is not cancelable, has
     * a transparent window and a custom indeterminate spinner, and is then reused. The database
     * task, page request, parse task and image download all use it, so any hide closes it for all
     * of them.
     */
    private void setProgressVisible(boolean visible) {
        try {
            if (visible) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_message = window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // The isShowing check avoids a second show when several loads overlap.
                if (!progressDialog.isShowing())
                    progressDialog.show();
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

    /**
     * Acts on one image according to share_type. If a local copy exists, its path goes straight to
     * the matching share or set-as step. Otherwise the image is queued for download, and the share
     * step runs from onDownloadFinished once the file is saved. Every path needs a network
     * connection, even when the file is already local.
     */
    public void shareImage(final int position, final ImageData share_imageData, int share_type) {
        boolean isInternetPresent = AppUtils.isNetworkAvailable(getActivity());
        if (isInternetPresent) {
            boolean isImageExists = AppUtils.isImageDownloaded(getActivity(), share_imageData);
            if (isImageExists) {
                String sdcardPath = AppUtils.getImagePath(share_imageData);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    //---share with selected app---
                    if (share_type == 1) {
                        shareToApp(getActivity(), sdcardPath, "set_wallpaper");
                    } else if (share_type == 2) {
                        showShareChooser(getActivity(), sdcardPath);
                    } else if (share_type == 3) {
                        shareToApp(getActivity(), sdcardPath, "com.whatsapp");
                    } else if (share_type == 4) {
                        shareToApp(getActivity(), sdcardPath, "com.instagram.android");
                    } else if (share_type == 5) {
                        shareToApp(getActivity(), sdcardPath, "com.facebook.katana");
                    }
                }
            } else {
                // Carries the row, its position and the requested action through the asynchronous
                // download and save.
                ImageDataQueue imageDataQueue = new ImageDataQueue();
                imageDataQueue.share_imageData = share_imageData;
                imageDataQueue.position = position;
                imageDataQueue.share_type = share_type;
                try {
                    // The download only starts when a download folder path comes back. An empty or
                    // null path, or an exception, ends the action with only a log entry.
                    String outputPath = AppUtils.getDownloadFolder(getActivity(), true);
                    if (outputPath != null && outputPath.length() != 0) {
                        downloadForShare(imageDataQueue);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else {
            permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    //---async call is used for loading image so that the UI thread is not blocked---
    public void downloadForShare(final ImageDataQueue imageDataQueue) {
        // Evicts the image URL from both the disk and memory caches first, so loadImage fetches it
        // again instead of returning a cached bitmap.
        final String url_path = ApiRequests.getImageUrl(imageDataQueue.share_imageData);
        Logger.logDebug(TAG, "url_path:" + url_path);
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        // The listener drives the shared progress dialog. It is shown on start and hidden on
        // cancel or failure; on success it stays up until the save task finishes.
        imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String s, View view) {
                setProgressVisible(false);
            }

            @Override
            public void onLoadingStarted(String s, View view) {
                setProgressVisible(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                setProgressVisible(false);
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A null bitmap is handled like a failed load.
                if (bitmap != null) {
                    new DownloadImageTask(imageDataQueue, bitmap).execute();
                } else {
                    setProgressVisible(false);
                    permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                }
            }

        });
    }

    /**
     * Writes the downloaded bitmap to storage off the main thread, then continues the queued
     * action on the main thread. It is started with no arguments, so arg0 is empty and is not
     * used.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadImageTask extends AsyncTask<String, Void, String> {
        private String fileName = "";
        /**
         * The image is saved at quality 100 with the format string "jpg".
         */
        private int compressQuality = 100;
        private String imageFormat = "jpg";
        private Bitmap bitmap;
        private ImageDataQueue queue;

        DownloadImageTask(ImageDataQueue newQueue, Bitmap newBitmap) {
            queue = newQueue;
            bitmap = newBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return saveImageFile(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            onFileSaved(result);
        }

        //---this method will return the path of saved image if successful else null---
        protected String saveImageFile(String... arg0) {
            String result = null;
            try {
                // The name is a fixed prefix followed by the image id and name; for example, id 7
                // and name "sunset" give "Face App Pro_7_sunset".
                fileName = "Face App Pro_" + queue.share_imageData.id + "_" + queue.share_imageData.name;
                if (null != bitmap) {
                    try {
                        // An exception here leaves result null, which onFileSaved reports as a
                        // failed save.
                        result = AppUtils.saveBitmap(getActivity(), bitmap, fileName, compressQuality, imageFormat);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return result;
        }

        //---Callback when file gets saved to storage on local---
        protected void onFileSaved(String result) {
            try {
                setProgressVisible(false);
                // There are three outcomes. A path whose file exists continues the action; a path
                // with no file is deleted and reported as not found; no path is reported as a
                // failed save.
                if (result != null && result.length() != 0) {
                    Logger.logDebug(TAG, "Wallpaper has been download successfully.");
                    final File imageRawFile = new File(result);
                    if (imageRawFile.exists()) {
                        onDownloadFinished(queue);
                    } else {
                        AppUtils.deleteFile(getActivity(), imageRawFile);
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    permissionHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                }
            } catch (Exception e) {
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                Logger.logException(e);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Finishes a queued action once the file is saved. It re-reads the path from the image data,
     * registers the file with the media scanner, and runs the share step for types 1 to 5. For
     * type 0, or any other value, it shows a "downloaded" message instead.
     */
    public void onDownloadFinished(ImageDataQueue queue) {
        String outputPath = AppUtils.getImagePath(queue.share_imageData);
        if (outputPath != null && outputPath.length() > 0) {
            Logger.logDebug("sdcardPath", outputPath);
            final File imageRawFile = new File(outputPath);
            AppUtils.scanMediaFile(getActivity(), imageRawFile);
            if (queue.share_type == 1) {
                shareToApp(getActivity(), outputPath, "set_wallpaper");
            } else if (queue.share_type == 2) {
                showShareChooser(getActivity(), outputPath);
            } else if (queue.share_type == 3) {
                shareToApp(getActivity(), outputPath, "com.whatsapp");
            } else if (queue.share_type == 4) {
                shareToApp(getActivity(), outputPath, "com.instagram.android");
            } else if (queue.share_type == 5) {
                shareToApp(getActivity(), outputPath, "com.facebook.katana");
            } else {
                permissionHelper.showMessage(getActivity(), getString(R.string.msg_downloaded_successfully));
            }
            // RESULT_OK is set without finishing, so the caller only sees it when this screen
            // later closes.
            setResult(RESULT_OK);
            // queue.position must still be a valid index into imageDataList, since updateImageAt
            // uses ArrayList.set.
            updateImageAt(queue.position, queue.share_imageData);//---update current image data in grid---
        }
    }

    //---this method will show application for sharing an image---
    public void showShareChooser(final Activity context, final String picPath) {
        // The MIME subtype is the text after the path's last dot: "/pics/a.jpg" gives "jpg" and
        // the type "image/jpg". A path with no dot makes substring(-1) throw.
        final String picExtension = picPath.substring(picPath.lastIndexOf(".")).replace(".","");
        Log.e(TAG, "picUri extension : " + picExtension);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The file is attached as a file Uri built from the path. shareToApp, by contrast, uses
        // the Uri that the media scanner returns.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picPath)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        shareIntent.setType("image/" + picExtension);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final PackageManager packageManager = context.getPackageManager();
        final ArrayList<AppDetails> appDetailsList = new ArrayList<>();
        // Each activity that accepts this send intent becomes one chooser row with its package,
        // label and icon.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < activities.size(); i++) {
            final AppDetails appDetails = new AppDetails();
            appDetails.packagename = activities.get(i).activityInfo.packageName;
            appDetails.app_name = String.valueOf(activities.get(i).loadLabel(context.getPackageManager()));
            appDetails.drawable = activities.get(i).loadIcon(context.getPackageManager());
            appDetailsList.add(appDetails);
        }
        Dialog alertDialog = new Dialog(context);
        Window window = alertDialog.getWindow();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The chooser is only built when the dialog has a window; otherwise nothing is shown.
            alertDialog.setContentView(R.layout.list_default_share_apps);
            TextView dialogtitle = window.findViewById(R.id.dialogtitle);
            dialogtitle.setText(R.string.lbl_share_image_via);
            final RecyclerView list_bg_apps =  window.findViewById(R.id.list_share_apps);
            list_bg_apps.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            list_bg_apps.setItemAnimator(new DefaultItemAnimator());
            list_bg_apps.setHasFixedSize(true);
            final AppShareAdapter shareAdapter = new AppShareAdapter();
            list_bg_apps.setAdapter(shareAdapter);
            shareAdapter.setApps(appDetailsList);
            // Picking an app sends the image through shareToApp with that app's package and closes
            // the chooser.
            shareAdapter.setOnItemClickListener((AppDetails details) -> {
                shareWithApp(context, picPath, alertDialog, details);
            });
            //----------clear image objects----------
            alertDialog.setOnDismissListener((DialogInterface dialogInterface) -> {
                clearShareChooser(appDetailsList, shareAdapter, list_bg_apps, dialogInterface);
            });
            alertDialog.show();
            //----setting size of dialog----
            try {
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                // The size is set after show() to 90% of the screen in each direction; for
                // example, a 1080x1920 display gives a 972x1728 dialog. If this fails, the layout
                // keeps its own size.
                layoutParams.width = (int) (width * 0.9f);
                layoutParams.height = (int) (height * 0.9f);
                window.setAttributes(layoutParams);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void shareWithApp(Activity context, String picPath, Dialog alertDialog, AppDetails appDetails) {
        shareToApp(context, picPath, appDetails.packagename);
        alertDialog.dismiss();
    }

    /**
     * Runs when the chooser closes. It empties the app list and the adapter and detaches the
     * adapter, so the RecyclerView no longer holds the loaded labels and icons.
     */
    private static void clearShareChooser(ArrayList<AppDetails> appDetailsList, AppShareAdapter shareAdapter, RecyclerView list_bg_apps, DialogInterface dialogInterface) {
        try {
            appDetailsList.clear();
            shareAdapter.clearApps();
            list_bg_apps.removeAllViews();
            //----remove adapter from recyclerview----
            list_bg_apps.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final step of each share and set-as action. It requires a connection, then passes the media
     * scan and intent launch to processDirectAd as its continuation.
     */
    public void shareToApp(final Activity activity, final String picPath, final String package_name) {
        boolean isInternetPresent = AppUtils.isNetworkAvailable(getActivity());
        if (isInternetPresent) {
            processDirectAd(() -> scanFileForShare(picPath, activity, package_name));
        } else {
            permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Scans the file so the system gives it a content Uri, then shares using the scanner's path
     * and Uri. A path that is not a regular file does nothing.
     */
    private void scanFileForShare(final String picPath, final Activity activity, final String package_name) {
        try {
            final File sourceFile = new File(picPath);
            if (sourceFile.isFile()) {
                MediaScannerConnection.scanFile(activity, new String[]{sourceFile.toString()}, null, (String path, Uri uri) -> shareAfterScan(activity, package_name, path, uri));
            }
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * The scan callback can arrive off the main thread, so the intent is started through
     * runOnUiThread.
     */
    private void shareAfterScan(final Activity activity, final String package_name, String path, Uri picUri) {
        try {
            activity.runOnUiThread(() -> launchShareIntent(picUri, path, package_name, activity));
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Picks the intent from package_name. "set_wallpaper" opens a set-as chooser, a Facebook
     * package gets a multi-image send, any other package gets a targeted send with the share
     * message, and an empty or null name just views the image. Every launch uses requestCode.
     */
    private void launchShareIntent(Uri picUri, String path, String package_name, Activity activity) {
        Logger.logDebug(TAG, "picUri : " + picUri);
        Logger.logDebug(TAG, "picPath : " + path);
        final String picExtension = path.substring(path.lastIndexOf(".")).replace(".","");
        Logger.logDebug(TAG, "picUri extension : " + picExtension);
        // "set_wallpaper" is a marker passed by this class, not the name of an installed package.
        if (package_name != null && package_name.length() != 0 && package_name.equalsIgnoreCase("set_wallpaper")) {
            try {
                final Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                setAs.addCategory(Intent.CATEGORY_DEFAULT);
                setAs.setDataAndType(picUri, "image/" + picExtension);
                setAs.putExtra("mimeType", "image/" + picExtension);
                final Intent chooser = Intent.createChooser(setAs, "Set as:");
                // The chooser is queried for default handlers; when none match, the image is
                // opened with a plain view intent instead.
                final List<ResolveInfo> packages = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                boolean isIntentSafe = packages.size() > 0;
                //----if default application not set for wallpaper----
                if (isIntentSafe) {
                    activity.startActivityForResult(chooser, AppConstants.requestCode);
                } else {
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(picUri, "image/" + picExtension);
                    activity.startActivityForResult(intent, AppConstants.requestCode);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                // For each named package except WhatsApp, the share message is also copied to the
                // clipboard and a notice is shown; a null name skips this.
                if (package_name != null && !package_name.equalsIgnoreCase("com.whatsapp")) {
                    final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    final ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppShareHelper.getShareMessage(activity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    permissionHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (package_name != null && package_name.length() != 0) {
                // Facebook packages get ACTION_SEND_MULTIPLE with a one-item Uri list and no text
                // extra.
                if (package_name.startsWith("com.facebook")) {
                    try {
                        final ArrayList<Uri> files = new ArrayList<>();
                        files.add(picUri);
                        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                        intent.setType("image/" + picExtension);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(package_name);
                        activity.startActivityForResult(intent, AppConstants.requestCode);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        // Other packages get a single send limited by setPackage to that app, with
                        // the share message as text.
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, picUri);
                        intent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.getShareMessage(activity));
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        intent.setType("image/" + picExtension);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(package_name);
                        activity.startActivityForResult(intent, AppConstants.requestCode);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                // With no package name, the image is simply opened for viewing.
                final Intent intent = new Intent();
                try {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(picUri, "image/" + picExtension);
                    activity.startActivityForResult(intent, AppConstants.requestCode);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes and forgets any open delete dialog, so a new one does not stack on an old one.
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
     * Asks the user before deleting a row's downloaded file. The button colours are set after
     * show(), because AlertDialog.getButton returns null until the dialog has been shown.
     */
    public void confirmDelete(int ideaPosition, ImageData share_ideaData) {
        try {
            dismissDeleteDialog();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.title_image_delete);
            alertDialogBuilder.setMessage(R.string.msg_image_delete);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.btn_del, (DialogInterface dialog, int id) -> {
                deleteImage(share_ideaData, ideaPosition, dialog, id);
            });

            alertDialogBuilder.setNegativeButton(R.string.btn_cancel, (DialogInterface dialog, int id) -> {
                dismissDialog(dialog, id);
            });
            deleteDialog = alertDialogBuilder.create();
            deleteDialog.show();
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deletes the row's local file when one exists, evicts that file path from the image caches,
     * and passes the row to updateImageAt to be rebound. If no file is found, nothing changes.
     */
    private void deleteImage(ImageData share_imageData, int ideaPosition, DialogInterface dialog, int id) {
        try {
            if (dialog != null)
                dialog.dismiss();
            if (AppUtils.isImageDownloaded(getActivity(), share_imageData)) {
                String path = AppUtils.getImagePath(share_imageData);
                if (path != null && path.length() > 0) {
                    final File rawFile = new File(path);
                    AppUtils.deleteFile(getActivity(), rawFile);
                    try {
                        // The cache keys here are the file's absolute path, not the remote URL
                        // that downloadForShare evicts.
                        DiskCacheUtils.removeFromCache(rawFile.getAbsolutePath(), imageLoader.getDiskCache());
                        MemoryCacheUtils.removeFromCache(rawFile.getAbsolutePath(), imageLoader.getMemoryCache());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateImageAt(ideaPosition, share_imageData);//---update current image data in grid---
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Errors while dismissing are logged and not rethrown.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Writes the item back at its position and tells the adapter to replace that row. The position
     * must be a valid index into imageDataList, or ArrayList.set throws.
     */
    private void updateImageAt(int position, ImageData item) {
        if (adapter != null) {
            imageDataList.set(position, item);
            adapter.replaceImage(position, item);
        }
    }

    /**
     * Handles the return from IdeasActivity. A non-empty "image_path" extra is passed on as this
     * activity's own OK result and the activity finishes; any other OK return only refreshes the
     * list. Other request codes and non-OK results do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.dialogCode && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                if (data.getExtras().containsKey("image_path")) {
                    String image_path = data.getStringExtra("image_path");
                    if (image_path != null && image_path.length() != 0) {
                        Logger.logDebug(TAG, "image_path::" + image_path);
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("image_path", image_path);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        refreshImageList();
                    }
                } else {
                    refreshImageList();
                }
            } else {
                refreshImageList();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Drops parsed data and detaches the adapter before super.onDestroy, so the list no
            // longer holds the rows and their images. A running page request is cancelled and
            // the loading dialog closed.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            setProgressVisible(false);
            responseBody = null;
            responseType = null;
            category = null;
            imageDataList.clear();
            adapter.clearImages();
            imageList.removeAllViewsInLayout();
            imageList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Loads the category's saved rows from the database off the main thread. If there are rows, it
     * shows them and sets the paging flag; if there are none, it requests the first page from the
     * server.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadSavedImagesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressVisible(true);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // Appends to the list, relying on onCreate having emptied it.
                imageDataList.addAll(databaseHelper.getImages(categoryId));
                storeImages(getActivity(), imageDataList);
                restoreImages(getActivity());
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Returns true even after a database error, so a non-empty list turns paging on.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onImagesLoaded(result);
        }

        protected void onImagesLoaded(Boolean result) {
            super.onPostExecute(result);
            setProgressVisible(false);
            Logger.logDebug(TAG, "result:" + result);
            if (imageDataList.size() > 0) {
                refreshImageList();
                // Posted to the list, so the flag only changes after the rows have been handed to
                // the adapter.
                imageList.post(() -> applyLoadingState(result));
            } else {
                loadMoreIdeas();
            }
        }

        private void applyLoadingState(Boolean result) {
            if (!result) {
                clearLoading();
            } else {
                setLoading();
            }
        }

    }

    /**
     * Receives the page response. onStart shows the progress dialog, onSuccess keeps the body in
     * responseBody, and onFinish, which the library calls after either success or failure, starts
     * the parse.
     */
    private class IdeasResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            setProgressVisible(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
            try {
                // Decoded with the charset name held in a string resource; a decoding error leaves
                // responseBody null.
                responseBody = new String(responseBytes, getString(R.string.lbl_utf8));
                if (responseBody.length() > 0) {
                    Logger.logDebug(TAG, "IdeasResponseHandler response:" + responseBody);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The flag is normally still clear here, because loadMoreIdeas cleared it and only the
            // posted applyLoadingState sets it. FetchIdeasTask then parses this request's body,
            // or finds none after a failure.
            if (!isLoading()) {
                new FetchIdeasTask().execute();
            } else {
                setProgressVisible(false);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
            try {
                Logger.logDebug(TAG, "error:" + error.getMessage());
                setProgressVisible(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Parses the latest response into a Category and saves each returned image to the database
     * under categoryId. Each image is also appended to the list; the list is then shown and the
     * paging flag set or cleared.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchIdeasTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressVisible(true);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                boolean has_more = false;
                // A missing or empty body, from a failed or empty request, means no more pages.
                if (responseBody == null || responseBody.length() <= 0) {
                    return false;
                }
                responseType = new TypeToken<Category>() {
                }.getType();
                category = new Gson().fromJson(responseBody, responseType);
                // Status 0 ends paging. A null result, or any status other than 1, also gives
                // false.
                if (category != null && category.statuscode == 0) {
                    return false;
                }
                if (category != null && category.statuscode == 1 && category.imageData != null && !category.imageData.isEmpty()) {
                    for (int i = 0; i < category.imageData.size(); i++) {
                        // Each image is stored under categoryId before it is appended, so
                        // LoadSavedImagesTask finds it on a later launch.
                        databaseHelper.insertImage(category.imageData.get(i),categoryId);
                        imageDataList.add(category.imageData.get(i));
                    }
                    storeImages(getActivity(), imageDataList);
                    restoreImages(getActivity());
                    // A full page is taken to be 20 items, and 20 or more keeps paging on; for
                    // example, 20 returned gives true and 12 gives false.
                    has_more = category.imageData.size() >= 20;
                }
                return has_more;
            } catch (Exception e) {
                Logger.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onIdeasFetched(result);
        }

        protected void onIdeasFetched(Boolean result) {
            super.onPostExecute(result);
            setProgressVisible(false);
            Logger.logDebug(TAG, "result:" + result);
            refreshImageList();
            // Posted to the list like the saved-rows task, so the flag changes after the adapter
            // has the new rows.
            imageList.post(() -> applyLoadingState(result));
        }

        private void applyLoadingState(Boolean result) {
            if (!result) {
                clearLoading();
            } else {
                setLoading();
            }
        }
    }


}
