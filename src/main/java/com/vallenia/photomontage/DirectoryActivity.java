/*
 * Lets the user choose a category image, or crop a photo of their own, and returns the chosen path
 * to the calling activity. onCreate reads the category key from the intent and fills the category
 * strip from the cached "meta_data" JSON preference. It then loads the first category.
 * DirectoryCategoryLoadTask reads that category's cached image paths in the background. When it
 * finds none, downloadDirectoryData posts a request, DirectoryResponseHandler keeps the body, and
 * DirectoryResponseParseTask stores the paths in the cache and the shared list. Both paths end in
 * refreshDirectoryList, which hands the list to the grid. A tapped tile is returned as
 * "directory_image_path". The add button leads through the image picker (292) and CropActivity
 * (393).
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.adapters.DirectoryAdapter;
import com.lornenex.oldage.faceswap.adapters.DirectoryCategoryAdapter;
import com.lornenex.oldage.faceswap.api.ApiRequests;
import com.lornenex.oldage.faceswap.database.DataCleaner;
import com.lornenex.oldage.faceswap.progress.ProgressDrawable;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.al.UriPathResolver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryActivity extends LocalBaseActivity
{
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DataCleaner directoryCache;
    private File selectedFile;
    private RecyclerView directoryList;
    private DirectoryAdapter directoryAdapter;
    private RecyclerView categoryList;
    private DirectoryCategoryAdapter categoryAdapter;
    /**
     * Key taken from the "category_path" extra; it selects which list of the meta data supplies
     * the categories and is also given to DirectoryAdapter.
     */
    private String categoryPath;
    /**
     * Holds two kinds of JSON in turn: first the cached meta data read in loadMetaData, later the
     * raw body of a directory download, which DirectoryResponseParseTask reads.
     */
    private String metaDataResponse;
    private Type metaDataType;
    private MetaDataCategory metaData;
    private TextView noDataText;
    private Dialog progressDialog;
    /**
     * Categories for categoryPath, filled once by loadMetaData; the first entry is loaded at start
     * and an empty list closes the activity.
     */
    private ArrayList<DirectoryCategoryData> categoryDatas;
    /**
     * Shared between the load task, the parse task and the grid: it is cleared per category,
     * filled off the UI thread, shuffled, then handed to the adapter.
     */
    private ArrayList<String> directoryImagePaths;
    /**
     * Kept only so the requests of the most recent download can be cancelled on the next download
     * or in onDestroy.
     */
    private AsyncHttpClient httpClient;

    private String logTag = this.getClass().getSimpleName();

    /**
     * The lists are created here rather than in onCreate because loadMetaData and the tasks add to
     * them without null checks.
     */
    public DirectoryActivity()
    {
        directoryImagePaths = new ArrayList<>();
        categoryDatas = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppInitializer.initialize(this);

        setContentView(R.layout.activity_directory);

        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Both the intent and its extras are checked, so a launch without extras leaves
        // categoryPath null.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            if (getIntent().getExtras().containsKey("category_path"))
            {
                categoryPath = getIntent().getExtras().getString("category_path");
            }
        }

        // Without a category key there is nothing to show, so the activity ends before any view is
        // set up; no setResult call is made, so the caller gets the default cancelled result.
        if (categoryPath == null || categoryPath.length() == 0) {
            finish();
            return;
        }

        // This runs before the DirectoryAdapter is built because imageLoader is passed to its
        // constructor. If getInstance() throws, the exception is logged and imageLoader stays null.
        initImageLoader();

        directoryCache = new DataCleaner(getActivity());

        // Must run before the category adapter is given categoryDatas and before the size check
        // below, because it is what fills that list.
        loadMetaData();


        noDataText = findViewById(R.id.txt_no_directory_data);
        noDataText.setVisibility(View.GONE);

        categoryList = findViewById(R.id.list_directory_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());

        categoryAdapter = new DirectoryCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categoryDatas);
        categoryList.setHasFixedSize(true);

        // The click hands over the tapped item view; onCategoryItemClick reads the category from
        // its tag rather than from the position.
        categoryAdapter.setOnCategoryClickListener((adapterPosition, resultView) -> onCategoryItemClick(adapterPosition, resultView));


        directoryList = findViewById(R.id.list_directory);
        directoryList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        directoryList.setItemAnimator(new DefaultItemAnimator());
        // The grid adapter gets the same categoryPath that chose the categories, along with
        // imageLoader, which may be null.
        directoryAdapter = new DirectoryAdapter(imageLoader, categoryPath);
        directoryList.setAdapter(directoryAdapter);
        directoryList.setHasFixedSize(true);

        directoryAdapter.setOnItemClickListener((adapterPosition, view) -> onDirectoryItemClick(adapterPosition, view));

        // With one category the strip is hidden and only its grid is shown; with three, the strip
        // is visible and the first is loaded. With none, for example an unknown key or no cached
        // meta data, the activity closes.
        if (categoryDatas.size() != 0) {
            if (categoryDatas.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }
            loadDirectoryCategory(categoryDatas.get(0));
            ImageView add = findViewById(R.id.img_add_phoho);
            add.setOnClickListener(addClickListener);
            loadNativeBannerAd();
            preloadInterstitialAd();
        } else {
            finish();
        }
    }

    /**
     * The adapter position is ignored; a view with no DirectoryCategoryData tag does nothing.
     */
    private void onCategoryItemClick(int adapterPosition, View resultView)
    {
        DirectoryCategoryData categoryData = (DirectoryCategoryData) resultView.getTag();
        if (categoryData != null) {
            loadDirectoryCategory(categoryData);
        }
    }

    View.OnClickListener addClickListener = v -> {
        onAddPhotoClicked(v);
    };

    /**
     * Each tile carries its image path as its tag; a null or empty tag is ignored, and the result
     * is sent only from the callback given to processDirectAd.
     */
    private void onDirectoryItemClick(int adapterPosition, View resultView) {
        String imagePath = (String) resultView.getTag();

        if (imagePath != null && imagePath.length() != 0) {
            processDirectAd(() -> finishWithImagePath(imagePath));
        }
    }

    private void finishWithImagePath(String imagePath) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("directory_image_path", imagePath);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * The no-data text follows the list: visible for an empty or null list, hidden otherwise. The
     * adapter is updated in both cases.
     */
    private void refreshDirectoryList() {
        if (directoryImagePaths != null && directoryImagePaths.size() > 0) {
            if (noDataText.getVisibility() == View.VISIBLE) {
                noDataText.setVisibility(View.GONE);
            }
        } else {
            if (noDataText.getVisibility() == View.GONE) {
                noDataText.setVisibility(View.VISIBLE);
            }
        }
        directoryAdapter.setDirectories(directoryImagePaths);
    }

    private void initImageLoader() {
        try {
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Collects the categories stored in the cached meta data for the requested category path
    private void loadMetaData() {
        // An empty default means no stored meta data adds no categories, and onCreate then closes
        // the activity.
        metaDataResponse = AppUtils.getStringPref(getActivity(), "meta_data", "");
        if (metaDataResponse != null && metaDataResponse.length() > 0) {
            Logger.logDebug(logTag, "response:" + metaDataResponse);
            metaDataType = new com.google.gson.reflect.TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaDataResponse, metaDataType);
            // Keys are compared ignoring case, so "Stickers_Category" picks the sticker list; a
            // key matching none of the six branches leaves categoryDatas empty.
            if (categoryPath.equalsIgnoreCase("stickers_category")) {
                if (metaData == null || metaData.stickerCategoryDatas == null || metaData.stickerCategoryDatas.isEmpty()) {
                    //no-cateogry
                } else {
                    categoryDatas.addAll(metaData.stickerCategoryDatas);
                }
            } else if (categoryPath.equalsIgnoreCase("tattoos_category")) {
                if (metaData == null || metaData.tattooCategoryDatas == null || metaData.tattooCategoryDatas.isEmpty()) {
                    //no-cateogry
                } else {
                    categoryDatas.addAll(metaData.tattooCategoryDatas);
                }
            } else if (categoryPath.equalsIgnoreCase("background_category")) {
                if (metaData == null || metaData.backgroundCategoryDatas == null || metaData.backgroundCategoryDatas.isEmpty()) {
                    //no-cateogry
                } else {
                    categoryDatas.addAll(metaData.backgroundCategoryDatas);
                }
            } else if (categoryPath.equalsIgnoreCase("border_category")) {
                if (metaData == null || metaData.borderCategoryDatas == null || metaData.borderCategoryDatas.isEmpty()) {
                    //no-cateogry
                } else {
                    categoryDatas.addAll(metaData.borderCategoryDatas);
                }
            } else if (categoryPath.equalsIgnoreCase("texture_category")) {
                if (metaData == null || metaData.textureCategoryDatas == null || metaData.textureCategoryDatas.isEmpty()) {
                    //no-cateogry
                } else {
                    categoryDatas.addAll(metaData.textureCategoryDatas);
                }
            } else if (categoryPath.equalsIgnoreCase("shayari_gallery_category")) {
                if (metaData == null || metaData.shayariGalleryCategoryDatas == null || metaData.shayariGalleryCategoryDatas.isEmpty()) {
                    //no-cateogry
                } else {
                    categoryDatas.addAll(metaData.shayariGalleryCategoryDatas);
                }
            }
        }
    }

    /**
     * Clearing first makes the cached paths of the new category replace those of the one shown
     * before; an exception from starting the task is only printed.
     */
    private void loadDirectoryCategory(DirectoryCategoryData categoryData) {
        try {
            directoryImagePaths.clear();
            new DirectoryCategoryLoadTask(categoryData).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or dismisses the shared progress dialog: true shows it,
     * false cancels and hides it. The dialog is created once, reused, and cannot be dismissed by
     * the user.
     */
    private void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView progressMessage = window.findViewById(R.id.txt_message);
                        progressMessage.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // The same dialog is requested by the load task, the response handler and the
                // parse task; this check keeps a second show from being issued while it is up.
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

    /**
     * Builds the request id from dir_path followed by category_id, so dir_path "a/" with id "7"
     * sends "a/7"; an empty or null dir_path sends the id alone.
     */
    private void downloadDirectoryData(DirectoryCategoryData categoryData) {
        boolean isInternetPresent = AppUtils.isNetworkAvailable(getActivity());
        if (isInternetPresent) {
            try {
                String category_id = categoryData.category_id;
                String directoryPath = categoryData.dir_path;
                if (directoryPath != null && directoryPath.length() != 0) {
                    category_id = directoryPath + category_id;
                }

                com.loopj.android.http.RequestParams apiParams = ApiRequests.getDirectoryParams(category_id);
                // Cancels the requests of the previous client before replacing it
                if (httpClient != null)
                    httpClient.cancelRequests(getActivity(), true);

                // A new client is built for every download. The last body is dropped, so a failed
                // request parses nothing.
                metaDataResponse = null;
                // The client is set up for ports 80 and 443 for HTTP and HTTPS.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.setupHttpClient(getActivity(), httpClient, true);

                // The activity is passed as the request context so cancelRequests with the same
                // context can find this request later.
                httpClient.post(getActivity(),
                        ApiRequests.getDirectoryUrl(),
                        apiParams,
                        new DirectoryResponseHandler(categoryData));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Offline, no request is made and the grid is not refreshed, so it keeps whatever it
            // showed before.
            permissionHelper.showAlert(getActivity(),
                    getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available),
                    false);
        }
    }


    /**
     * Starts the image pick flow.
     */
    private void onAddPhotoClicked(View v) {
        pickImageOrRequestPermission();
    }

    /**
     * With storage permission the picker opens at once; otherwise permission is requested with
     * AppConstants.retryCode, and onRequestPermissionsResult picks it up.
     */
    private void pickImageOrRequestPermission() {
        if (hasStoragePermission()) {
            openImagePicker();
        } else {
            requestStoragePermission(AppConstants.retryCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the retry code is handled, and only when permission is now held; a refusal leaves
        // the screen as it is.
        if (requestCode == AppConstants.retryCode) {
            if (hasStoragePermission()) {
                pickImageOrRequestPermission();
            }
        }
    }

    /**
     * Opens a picker for any image type. Request code 292 must match the
     * check in onActivityResult.
     */
    public void openImagePicker() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e1) {
            Logger.logException(e1);
        }
    }

    /**
     * The file is checked for existence because a resolved path may not point to a readable file;
     * the crop screen opens only from the processDirectAd callback.
     */
    public void cropSelectedImage() {
        if (selectedFile != null && selectedFile.exists()) {
            final String file_path = selectedFile.getAbsolutePath();
            Logger.logDebug(logTag, "file_path::" + file_path);

            processDirectAd(() -> openCropActivity(file_path));
        } else {
            permissionHelper.showMessage(getActivity(),
                    getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Request code 393 must match the crop branch in onActivityResult.
     */
    private void openCropActivity(String file_path) {
        Intent resultIntent = new Intent(getActivity(), CropActivity.class);
        resultIntent.putExtra("image_path", file_path);
        startActivityForResult(resultIntent, 393);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 292) {
            if (resultCode == RESULT_OK) {
                // Reset first so a file from an earlier pick is never cropped when this pick gives
                // no usable path.
                selectedFile = null;
                Uri tmp_fileUri;
                if (data != null) {
                    if (data.getData() != null) {
                        tmp_fileUri = data.getData();
                        Logger.logDebug(logTag,
                                "tmp_fileUri : " + tmp_fileUri.getPath());

                        // Turns the picked Uri into a file path; a null or empty path leaves
                        // selectedFile null.
                        String selectedImagePath = UriPathResolver.getPathFromUri(getActivity(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            Logger.logDebug(logTag,
                                    "selectedImagePath : " + selectedImagePath);
                            selectedFile = new File(selectedImagePath);
                            Logger.logDebug(logTag,
                                    "fileUri : " + selectedFile.getAbsolutePath());
                        }
                    }
                }
                // This is called even when no path was resolved. selectedFile is then null and
                // the missing-file message is shown.
                cropSelectedImage();
            }
        } else if (requestCode == 393) {
            // A cancelled crop, or one without "image_path", leaves this screen open.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                String imagePath = data.getStringExtra("image_path");
                if (imagePath != null && imagePath.length() != 0) {
                    Logger.logDebug(logTag, "image_path::" + imagePath);

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("directory_image_path", "file:///" + imagePath);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Everything is in one try so super.onDestroy still runs. For example, when onCreate
        // finished early the adapters are null, and the exception from using them is caught and
        // printed.
        try {
            // A running download is cancelled and its loading dialog closed.
            if (httpClient != null)
                httpClient.cancelRequests(getActivity(), true);
            showProgressDialog(false);
            metaDataResponse = null;
            metaDataType = null;
            metaData = null;

            // Both lists and both adapters are emptied, and the RecyclerViews drop their adapters.
            directoryImagePaths.clear();
            categoryDatas.clear();
            categoryAdapter.clearCategories();


            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);

            directoryAdapter.clearDirectories();

            directoryList.removeAllViewsInLayout();
            directoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // Loads the cached image paths of a category, downloading them when none are stored
    @SuppressLint("StaticFieldLeak")
    private class DirectoryCategoryLoadTask extends AsyncTask<Void, Void, DirectoryCategoryData> {

        /**
         * The category to load; it is passed on unchanged as the task result so the download step
         * knows which category to fetch.
         */
        DirectoryCategoryData categoryData;

        DirectoryCategoryLoadTask(DirectoryCategoryData categoryData) {
            this.categoryData = categoryData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... params) {
            try {
                // Runs off the UI thread and adds into the shared list; if the cache read throws,
                // the list stays empty and a download follows.
                directoryImagePaths.addAll(directoryCache.getImagePaths(categoryData.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return categoryData;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData result) {
            onDirectoryLoaded(result);
        }

        /**
         * The dialog is hidden before a possible download; DirectoryResponseHandler shows it again
         * in onStart.
         */
        protected void onDirectoryLoaded(DirectoryCategoryData result) {
            // Only reached through onPostExecute, so this runs on the UI thread.
            super.onPostExecute(result);

            showProgressDialog(false);

            // Three cached paths are shuffled and shown at once; zero cached paths start a
            // download of the same category.
            if (directoryImagePaths.size() > 0) {
                Collections.shuffle(directoryImagePaths);
                refreshDirectoryList();
            } else {
                downloadDirectoryData(result);
            }
        }
    }

    // Parses the downloaded image paths and stores them for the category
    @SuppressLint("StaticFieldLeak")
    private class DirectoryResponseParseTask extends AsyncTask<Void, Void, Void> {

        DirectoryCategoryData categoryData;

        DirectoryResponseParseTask(DirectoryCategoryData categoryData) {
            this.categoryData = categoryData;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // After a failed or unreadable download the response is null or empty and nothing
                // is parsed, but onParseDone still refreshes the grid.
                if (metaDataResponse != null && metaDataResponse.length() > 0) {
                    Logger.logDebug(logTag, "response:" + metaDataResponse);

                    metaDataType = new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> directoryArrayList = new Gson().fromJson(
                            metaDataResponse, metaDataType);
                    if (directoryArrayList == null || directoryArrayList.isEmpty()) {
                        //no-cateogry
                    } else {
                        Logger.logDebug(logTag, "directoryArrayList:" + directoryArrayList.size());
                        // Cleared before filling so the downloaded list alone is shown, even if
                        // paths were added earlier.
                        directoryImagePaths.clear();
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            // Each path is cached under category_id alone, not the
                            // dir_path-prefixed id sent to the server, because that is the key
                            // DirectoryCategoryLoadTask reads from; the next load of this category
                            // is then served from the cache.
                            directoryCache.addImagePath(categoryData.category_id, directoryArrayList.get(i));
                            directoryImagePaths.add(directoryArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onParseDone(result);
        }

        protected void onParseDone(Void result) {
            super.onPostExecute(result);

            // With an empty list, for example after a failed download, refreshDirectoryList shows
            // the no-data text.
            showProgressDialog(false);

            // Shuffling gives a different tile order on each load, cached or downloaded.
            Collections.shuffle(directoryImagePaths);
            refreshDirectoryList();
        }
    }

    /**
     * onStart shows the progress dialog, onSuccess keeps the body, onFinish starts the parse
     * task, and onFailure logs the error and hides the dialog.
     */
    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {

        DirectoryCategoryData categoryData;

        DirectoryResponseHandler(DirectoryCategoryData categoryData) {
            this.categoryData = categoryData;
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog(true);
        }

        // Keeps the raw response body; it is parsed once the request has finished
        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                      byte[] responseBody) {
            try {
                // The body is decoded with the charset named by R.string.lbl_utf8. If this throws,
                // for example on a null body, the exception is logged and metaDataResponse stays
                // empty.
                metaDataResponse = new String(responseBody, getString(R.string.lbl_utf8));
                if (metaDataResponse.length() > 0) {
                    Logger.logDebug(logTag, "DirectoryResponceHandler response:" + metaDataResponse);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The library calls onFinish after onSuccess or onFailure, so the parse task starts in
            // both cases; after a failure it finds no response and only refreshes the grid.
            new DirectoryResponseParseTask(categoryData).execute();
        }

        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                      byte[] responseBody, Throwable error) {
            try {
                Logger.logDebug(logTag, "error:" + error.getMessage());
                // The dialog shown in onStart is hidden here; the parse task started in onFinish
                // shows it again briefly.
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
