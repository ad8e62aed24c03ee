/*
 * Shows a scrollable list of saved image paths and lets each one be opened, deleted, set as an
 * image, or shared. onCreate sets up the list and starts LoadAlbumsTask. That task clears the
 * shared albums list, fills it in the background when storage permission is held, and then calls
 * refreshAlbumList to push the list to the adapter and toggle the empty view. Item clicks carry
 * the image path in the clicked view's tag and pick an action by view id. Sharing runs shareToApp,
 * processDirectAd, scanThenShare, the media-scan callback, then launchShareIntent on the UI
 * thread. Results from the screens it opens come back through onActivityResult, keyed by request
 * code.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.android.objects.ShayariCategoryData;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.adapters.AlbumAdapter;
import com.lornenex.oldage.faceswap.adapters.AppShareAdapter;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.dialogs.MessageHelper;
import com.lornenex.oldage.faceswap.progress.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The albums list and the loadAlbumsTask reference are state shared between the load task's
 * callbacks, the click handlers that start reloads, and onDestroy.
 */
public class AlbumActivity extends LocalBaseActivity {

    /**
     * Set once by initImageLoader and handed to the AlbumAdapter constructor, so it must be
     * assigned before the adapter is built; if getInstance threw, the adapter receives null.
     */
    ImageLoader imageLoader;
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    private TextView emptyView;
    /**
     * Created lazily on the first showProgress(true) and reused for every later load.
     */
    private Dialog progressDialog;
    /**
     * Holds only the most recent load; deleteImage replaces it with a new task, and onDestroy
     * cancels whichever one is current.
     */
    private LoadAlbumsTask loadAlbumsTask;
    /**
     * At most one delete confirmation is tracked; dismissDeleteDialog closes and nulls it before
     * confirmDelete builds a new one.
     */
    private AlertDialog deleteDialog;
    private String TAG = getClass().getSimpleName();

    /**
     * onPreExecute clears this list before each load, so a reload replaces the entries instead of
     * appending duplicates.
     */
    ArrayList<String> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);

        setContentView(R.layout.activity_album);
        setActivity(AlbumActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initImageLoader();

        albumList = findViewById(R.id.list_album);
        albumList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false));

        albumList.setItemAnimator(new DefaultItemAnimator());

        albumAdapter = new AlbumAdapter(imageLoader);
        albumList.setAdapter(albumAdapter);
        albumList.setHasFixedSize(true);

        // The listener gets the clicked child view. Its tag supplies the image path, and its id
        // selects the action in the switch below.
        albumAdapter.setOnItemClickListener((position, view) -> {
            String mPath = (String) view.getTag();
            boolean isPermissionDenied = false;
            // Without storage permission the request is made and the click is dropped, so the user
            // has to tap again after granting it.
            if (!hasStoragePermission()) {
                isPermissionDenied = true;
                requestStoragePermission(AppConstants.cancelCode);

            }
            if (isPermissionDenied) return;
            // A null or empty tag does nothing for every id.
            if (mPath != null && mPath.length() != 0) {
                switch (view.getId()) {
                    case R.id.img_album: {
                        // Opening is wrapped in processDirectAd, and openShareActivity runs only
                        // from its callback.
                        processDirectAd(() -> {
                            openShareActivity(mPath);
                        });
                        break;
                    }
                    // The view with id img_download leads to delete confirmation, not to a
                    // download.
                    case R.id.img_download:
                        confirmDelete(mPath);
                        break;
                    case R.id.img_set_image_as:
                        // "set_wallpaper" is not a package. launchShareIntent checks for this
                        // exact value and builds an ACTION_ATTACH_DATA chooser instead of a
                        // targeted share.
                        shareToApp(getActivity(), mPath, "set_wallpaper");
                        break;
                    case R.id.img_share:
                        showShareDialog(getActivity(), mPath);
                        break;
                    case R.id.img_share_instagram:
                        // The target app must be installed before shareToApp is called; otherwise
                        // only a message is shown.
                        if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                            shareToApp(getActivity(), mPath, "com.instagram.android");
                        } else
                            MessageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                        break;
                    case R.id.img_share_what_app:
                        if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                            shareToApp(getActivity(), mPath, "com.whatsapp");
                        } else
                            MessageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                        break;
                }
            }

        });

        emptyView = findViewById(R.id.txt_no_album);
        // Kept hidden until refreshAlbumList decides, after loading, whether the list is empty.
        emptyView.setVisibility(View.GONE);

        (loadAlbumsTask = new LoadAlbumsTask()).execute();

        ImageView imgFavorites = findViewById(R.id.img_favorites);
        imgFavorites.setOnClickListener(this::openFavourites);

        loadNativeBannerAd();

        preloadInterstitialAd();
    }


    /**
     * Request code 666 is matched in onActivityResult, where RESULT_OK from the share screen also
     * finishes this activity with RESULT_OK.
     */
    private void openShareActivity(String mPath) {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        intent.putExtra("image_path", mPath);
        intent.putExtra("from_main", false);
        startActivityForResult(intent, 666);
    }

    private void openFavourites(View view) {

        // The fixed id "-999" travels only as the category_id extra; the other screen decides what
        // it means.
        ShayariCategoryData shayariCategoryData  = new ShayariCategoryData();
        shayariCategoryData.id = "-999";
        shayariCategoryData.name = getString(R.string.title_favourite);
        Logger.logDebug(TAG, "shayariCategoryData.id:" + shayariCategoryData.id);

        processDirectAd(() -> {
            openFavouriteList(shayariCategoryData);
        });
    }

    /**
     * Request code 444 makes onActivityResult look for a non-empty shayari_path extra in the
     * returned data.
     */
    private void openFavouriteList(ShayariCategoryData shayariCategoryData) {
        Intent intent = new Intent(getActivity(), ShayariListFavouriteActivity.class);
        intent.putExtra("category_id", shayariCategoryData.id);
        intent.putExtra("is_select", true);
        startActivityForResult(intent, 444);
    }


    /**
     * Any earlier confirmation dialog is closed first. The positive button goes to deleteImage and
     * the negative button only dismisses. Exceptions are logged and no dialog appears.
     */
    public void confirmDelete(String mPath) {

        try {

            dismissDeleteDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del,
                    (dialog, id) -> deleteImage(mPath, dialog, id));

            builder.setNegativeButton(R.string.btn_cancel,
                    AlbumActivity::dismissDialog);

            deleteDialog = builder.create();
            deleteDialog.show();

            deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The dialog is dismissed first. A reload starts only when the file existed and was passed to
     * AppUtils.deleteFile; a missing path leaves the list unchanged.
     */
    private void deleteImage(String mPath, DialogInterface dialog, int id) {

        try {

            if (dialog != null) dialog.dismiss();

            if (AppUtils.fileExists(mPath)) {

                File file = new File(mPath);
                AppUtils.deleteFile(getActivity(), file);
                (loadAlbumsTask = new LoadAlbumsTask()).execute();
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Static, with the DialogInterface.OnClickListener signature, so it can be passed as a method
     * reference for the negative button.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        if (dialog != null) try {
            dialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * The ACTION_SEND intent here is never started. It is only used to query which activities
     * accept an image share, and those activities fill a custom dialog. Picking one calls
     * shareToApp with that activity's package.
     */
    public void showShareDialog(final Activity context, String picPath) {

        //getting only extension of file without .
        String picUriEx = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
        Log.e(TAG, "picUri extension : " + picUriEx);

        final Intent share = new Intent(android.content.Intent.ACTION_SEND);
        File file = new File(picPath);
        Uri screenshotUri = Uri.fromFile(file);

        share.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);

        share.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // For "/a/pic.png", lastIndexOf(".") gives ".png", the replace strips the dot, and the
        // type becomes "image/png".
        share.setType("image/" + picUriEx);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appList;
        final ArrayList<AppDetails> resolved_app_list = new ArrayList<>();

        // Each matching ResolveInfo becomes one AppDetails holding the package name, label and
        // icon, in the order the PackageManager returns them.
        appList = pm.queryIntentActivities(share, 0);
        for (int i = 0; i < appList.size(); i++) {

            AppDetails app = new AppDetails();

            app.packagename = appList.get(i).activityInfo.packageName;
            app.app_name = String.valueOf(appList.get(i).loadLabel(context.getPackageManager()));
            app.drawable = appList.get(i).loadIcon(context.getPackageManager());

            resolved_app_list.add(app);
        }

        final Dialog shareDialog = new Dialog(context);

        Window window = shareDialog.getWindow();
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the dialog has no window, nothing is built or shown.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            shareDialog.setContentView(R.layout.list_default_share_apps);

            TextView title = window.findViewById(R.id.dialogtitle);
            title.setText(R.string.lbl_share_image_via);

            RecyclerView listShareApps = window.findViewById(R.id.list_share_apps);
            listShareApps.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL,
                    false));

            listShareApps.setItemAnimator(new DefaultItemAnimator());
            listShareApps.setHasFixedSize(true);

            AppShareAdapter appShareAdapter = new AppShareAdapter();
            listShareApps.setAdapter(appShareAdapter);
            appShareAdapter.setApps(resolved_app_list);

            // A tap shares with the chosen package and closes this dialog.
            appShareAdapter.setOnItemClickListener((appDetails) -> {

                shareWithApp(context, picPath, shareDialog, appDetails);

            });


            // On dismiss, the app list and adapter are emptied and the adapter detached, so the
            // loaded icons are not kept alive by the list.
            shareDialog.setOnDismissListener(dialog ->
                    resetShareDialog(resolved_app_list, appShareAdapter, listShareApps, dialog));

            shareDialog.show();

            try {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                int width = displaymetrics.widthPixels;
                int height = displaymetrics.heightPixels;

                WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
                dialogParams.copyFrom(window.getAttributes());

                // For a 1080x1920 display the dialog becomes 972x1728, which is 90% of each
                // dimension, truncated to int.
                dialogParams.width = (int) (width * 0.9F);
                dialogParams.height = (int) (height * 0.9F);

                window.setAttributes(dialogParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareWithApp(Activity context, String picPath, Dialog shareDialog, AppDetails appDetails) {
        shareToApp(context, picPath, appDetails.packagename);
        shareDialog.dismiss();
    }

    /**
     * Any failure during cleanup is only printed; the dialog parameter is not used.
     */
    private static void resetShareDialog(ArrayList<AppDetails> resolved_app_list, AppShareAdapter appShareAdapter, RecyclerView listShareApps, DialogInterface dialog) {
        try {
            resolved_app_list.clear();
            appShareAdapter.clearApps();
            listShareApps.removeAllViews();
            listShareApps.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every share path passes through here: the set-as button, direct app buttons and the chooser
     * dialog. Without a network, only an alert appears and nothing is scanned or shared.
     */
    public void shareToApp(final Activity context, final String picPath, final String pkg) {

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            MessageHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        processDirectAd(() -> {
            scanThenShare(picPath, context, pkg);
        });
    }

    /**
     * Only a path naming an existing regular file is scanned; anything else ends silently. The
     * scan callback provides the URI that launchShareIntent puts into its intents.
     */
    private void scanThenShare(String picPath, Activity context, String pkg) {
        try {
            // 1. create Java's native File object
            File mediaFile = new File(picPath);
            if (mediaFile.isFile()) {

                // 2. scan the medias
                MediaScannerConnection.scanFile(context, new String[]{mediaFile.toString()}, null,
                        (path, uri) ->
                                onMediaScanned(context, pkg, path, uri));
            }
        } catch (Exception e) {
            Logger.logException(e);
            MessageHelper.showMessage(context, context.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * launchShareIntent starts activities and shows messages, so it is posted to the UI thread
     * with runOnUiThread.
     */
    private void onMediaScanned(Activity context, String pkg, String pPath, Uri pUri) {
        try {
            // 3. run the intent in your app (UI) thread
            context.runOnUiThread(() -> launchShareIntent(pUri, pPath, pkg, context));
        } catch (Exception e) {
            Logger.logException(e);
            MessageHelper.showMessage(context, context.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Picks an intent by pkg. "set_wallpaper" leads to an attach-data chooser. Other non-empty
     * values lead to a send aimed at that package, with a caption copied to the clipboard first. A
     * null or empty pkg only views the image. Each branch uses request code
     * AppConstants.requestCode, which onActivityResult does not handle.
     */
    private void launchShareIntent(Uri picUri, String picPath, String pkg, Activity context) {

        Logger.logDebug(TAG, "picUri : " + picUri);
        Logger.logDebug(TAG, "picPath : " + picPath);

        //getting only extension of file without .
        String picUriEx = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
        Logger.logDebug(TAG, "picUri extension : " + picUriEx);

        if (pkg != null && pkg.length() != 0 && pkg.equalsIgnoreCase("set_wallpaper")) {
            try {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(picUri, "image/" + picUriEx);
                intent.putExtra("mimeType", "image/" + picUriEx);
                Intent chooser = Intent.createChooser(intent, "Set as:");

                // If the chooser resolves to no activity, the code falls back to an ACTION_VIEW of
                // the same URI and type.
                boolean isIntentSafe = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

                if (isIntentSafe) {
                    context.startActivityForResult(chooser, AppConstants.requestCode);
                } else {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_VIEW);
                    sendIntent.setDataAndType(picUri, "image/" + picUriEx);
                    context.startActivityForResult(sendIntent, AppConstants.requestCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                // The share message is copied to the clipboard for every non-null package except
                // the one excluded value. A clipboard failure is only logged, and sharing
                // continues.
                if (pkg != null && !pkg.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(context.getString(R.string.app_name), AppShareHelper.getShareMessage(context));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    MessageHelper.showMessage(context, context.getString(R.string.msg_caption_copied));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            if (pkg != null && pkg.length() != 0) {

                // Packages with this prefix get ACTION_SEND_MULTIPLE with a one-item URI list and
                // no EXTRA_TEXT, so they get the caption only through the clipboard copy above.
                if (pkg.startsWith("com.facebook")) {

                    try {

                        ArrayList<Uri> files = new ArrayList<>();
                        files.add(picUri);

                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                        intent.setType("image/" + picUriEx);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(pkg);
                        context.startActivityForResult(intent, AppConstants.requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    try {

                        // Every other package gets a single-stream ACTION_SEND with caption,
                        // subject and a read grant. setPackage means only that app can receive it.
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);

                        //Common code to share image. caption is store in intent's putExtra.
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppShareHelper.getShareMessage(context));
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        shareIntent.setType("image/" + picUriEx);

                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setPackage(pkg);

                        context.startActivityForResult(shareIntent, AppConstants.requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Reached only when pkg is null or empty: the image is opened for viewing, with no
                // caption and no clipboard copy.
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_VIEW);
                    shareIntent.setDataAndType(picUri, "image/" + picUriEx);

                    context.startActivityForResult(shareIntent, AppConstants.requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * An exception is logged and leaves imageLoader null, and that null value is still passed to
     * the adapter.
     */
    private void initImageLoader() {

        try {
            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A non-empty list hides the empty view and feeds the adapter. An empty list is still passed
     * to the adapter so old rows go away, and the empty view is shown.
     */
    private void refreshAlbumList() {

        if (albums != null && albums.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) emptyView.setVisibility(View.GONE);
            albumAdapter.setAlbums(albums);
        } else {
            if (albums != null) albumAdapter.setAlbums(albums);
            if (emptyView.getVisibility() == View.GONE) emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * true builds the non-cancelable dialog once and shows it if it is not already showing. false
     * closes an existing dialog but keeps the instance for reuse. Exceptions are only logged.
     */
    private void showProgress(boolean isLoading) {
        try {
            if (isLoading) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        //show loading
                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));

                        //custom progress bar
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e2) {
                Logger.logException(e2);
            }
        }
    }

    /**
     * Nulling the field makes the next confirmDelete build a fresh dialog.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) deleteDialog.dismiss();
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 666 with RESULT_OK passes RESULT_OK up and finishes. 444 with RESULT_OK and a non-empty
     * shayari_path starts MainActivity with that path and finishes. Every other request code and
     * result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 666) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 444) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                String shayari_path = data.getStringExtra("shayari_path");
                if (shayari_path != null && shayari_path.length() != 0) {
                    Logger.logDebug(TAG, "shayari_path:" + shayari_path);

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("shayari_path", shayari_path);
                    startActivityForResult(intent, 9824);

                    finish();
                }
            }
        }
    }

    /**
     * Inner class, so it reads and writes the activity's albums field directly. The order is
     * onPreExecute (clear the list and show progress), then doInBackground (fill the list), then
     * onPostExecute (hide progress and refresh).
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            albums.clear();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Without permission, nothing is added; the list stays empty and refreshAlbumList
                // shows the empty view.
                if (hasStoragePermission()) {
                    albums.addAll(AppUtils.getAlbumPaths());
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

            // Exceptions from reading the paths are logged and not reported. Whatever was added
            // before the failure is still displayed.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onLoadFinished(aVoid);
        }

        /**
         * Progress is hidden before the list is refreshed, so the dialog is closed even when the
         * list is empty.
         */
        protected void onLoadFinished(Void aVoid) {

            showProgress(false);

            refreshAlbumList();
        }
    }




    @Override
    public void onDestroy() {

        try {
            // A running load is cancelled and its dialog closed, then data is cleared and the
            // adapter detached before super.onDestroy().
            if (loadAlbumsTask != null) loadAlbumsTask.cancel(true);
            showProgress(false);
            albums.clear();
            albumAdapter.clearAlbums();

            albumList.removeAllViewsInLayout();
            albumList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept outside the try so the superclass teardown runs even when the cleanup above throws.
        super.onDestroy();
    }

}
