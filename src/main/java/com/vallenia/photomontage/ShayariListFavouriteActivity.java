/*
 * Shows the saved favourite shayari in a RecyclerView and lets the user open, copy or share one,
 * or, when started with is_select, send its plain text back to the caller. onCreate only stays
 * open for a category_id of "-999" and finishes for anything else. It wires one click listener for
 * all row actions, then reloadShayaris starts ShayariLoadTask, which reads favourites from
 * favouriteLoader on a background thread. The task then stores them in the MyApplication list and
 * refreshes the adapter. The shayaris field and the application-wide list are kept in step through
 * cacheShayaris and loadCachedShayaris. Results from ShayariActivity under request 888 either pass
 * a chosen text upward or trigger a reload.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ShayariData;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.database.DataCleaner;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.adapters.ShayariAdapter;
import com.lornenex.oldage.faceswap.progress.ProgressDrawable;

import java.util.ArrayList;

/**
 * Extends LocalBaseActivity, which supplies setActivity, getActivity, the storage permission
 * calls, permissionHelper, processDirectAd and the ad loading calls used here.
 */
public class ShayariListFavouriteActivity extends LocalBaseActivity {
    private RecyclerView recyclerView;
    private TextView emptyText;
    private DataCleaner favouriteLoader;
    /**
     * Always the same list instance: every load clears and refills it rather than replacing it. It
     * is handed to adapter.setItems and cacheShayaris, and the click listener's position indexes
     * into it.
     */
    private ArrayList<ShayariData> shayaris;
    private ShayariAdapter adapter;
    /**
     * Taken from the category_id extra; only "-999" keeps the activity open, and the value is
     * forwarded unchanged to ShayariActivity.
     */
    private String categoryId;
    private String tag = getClass().getSimpleName();
    /**
     * Set from the is_select extra; when true, tapping an entry's text returns that text as the
     * activity result instead of opening ShayariActivity.
     */
    private boolean isSelect = false;
    /**
     * Created lazily by showProgressDialog on the first load and reused for every later load.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_shayari_list);
        setActivity(this);
        // Must exist before loadCachedShayaris runs, since that method clears and refills it.
        shayaris = new ArrayList<>();
        // Fills the list from the application-wide cache before any view exists. reloadShayaris
        // later clears it and reloads it from favouriteLoader.
        loadCachedShayaris(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Without a category_id extra the activity finishes at once, and none of the views, the
        // adapter or the loader is set up.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");
            // is_select is only read when category_id is present, and it defaults to false.
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_select")) {
                isSelect = getIntent().getExtras().getBoolean("is_select", false);
            }
            Logger.logDebug(tag, "category_id:" + categoryId);
            // ShayariLoadTask reads through favouriteLoader, so it must be created before
            // reloadShayaris runs below.
            favouriteLoader = new DataCleaner(getActivity());
            emptyText = findViewById(R.id.txt_no_shayari);
            // Stays hidden until refreshList finds the list empty.
            emptyText.setVisibility(View.GONE);
            ImageView favorites = findViewById(R.id.img_favorites);
            // "-999" is the favourites category
            if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                emptyText.setText(getString(R.string.no_favourite_data));
                recyclerView = findViewById(R.id.list_shayari);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter = new ShayariAdapter(getActivity());
                recyclerView.setAdapter(adapter);
                // One listener serves every clickable child of a row: v.getTag() carries the row's
                // ShayariData, and v.getId() selects the action to take.
                adapter.setOnItemClickListener(
                        (position, v) -> {
                            ShayariData favouriteData = (ShayariData) v.getTag();
                            boolean isPermissionRequested = false;
                            // If storage permission is missing it is requested with
                            // AppConstants.cancelCode and this tap is dropped, so the user has to
                            // tap again once it is granted.
                            if (!hasStoragePermission()) {
                                isPermissionRequested = true;
                                requestStoragePermission(AppConstants.cancelCode);
                            }
                            if (isPermissionRequested) return;
                            // Rows whose view carries no ShayariData tag are ignored.
                            if (favouriteData == null) return;
                            switch (v.getId()) {
                                case R.id.txt_my_shayari:
                                    // In select mode the title at this position in shayaris is
                                    // converted from HTML and returned as shayari_path, and the
                                    // activity closes. The break keeps ShayariActivity from also
                                    // being opened.
                                    if (isSelect) {
                                        try {
                                            processDirectAd(() -> {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    // emptyText is used to turn the HTML title into
                                                    // plain text. refreshList puts the "no favourites"
                                                    // text back when it shows the view.
                                                    emptyText.setText(Html.fromHtml(shayaris.get(position).title, Html.FROM_HTML_MODE_LEGACY));
                                                } else {
                                                    emptyText.setText(Html.fromHtml(shayaris.get(position).title));
                                                }
                                                Intent data = new Intent();
                                                data.putExtra("shayari_path", emptyText.getText().toString());
                                                setResult(Activity.RESULT_OK, data);
                                                finish();
                                            });
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                        break;
                                    }

                                    // Otherwise opens ShayariActivity at this position within the
                                    // category; its outcome returns as request 888 in
                                    // onActivityResult.
                                    processDirectAd(() -> {
                                        Intent shayariIntent = new Intent(getActivity(), ShayariActivity.class);
                                        shayariIntent.putExtra("category_id", categoryId);
                                        shayariIntent.putExtra("status_position", position);
                                        startActivityForResult(shayariIntent, 888);
                                    });
                                    break;
                                // Copies the plain-text form of the title, as rendered through
                                // Html.fromHtml into emptyText, to the clipboard and shows a
                                // toast.
                                case R.id.img_copy_to_clipboard:
                                    // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older
                                    // devices fall back to the one-argument fromHtml, and every
                                    // share branch below repeats this split.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        emptyText.setText(Html.fromHtml(favouriteData.title, Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        emptyText.setText(Html.fromHtml(favouriteData.title));
                                    }
                                    try {
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("text", emptyText.getText().toString());
                                        assert clipboard != null;

                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(getApplicationContext(), "Text copied to clipboard.\nPlease use Long Press to paste it any where you want.", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                    break;
                                // The empty package name makes shareToApp open the system chooser
                                // instead of targeting one app.
                                case R.id.img_share:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        emptyText.setText(Html.fromHtml(favouriteData.title, Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        emptyText.setText(Html.fromHtml(favouriteData.title));
                                    }
                                    shareShayari(getActivity(), emptyText.getText().toString(), "");
                                    break;
                                case R.id.img_share_what_app:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        emptyText.setText(Html.fromHtml(favouriteData.title, Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        emptyText.setText(Html.fromHtml(favouriteData.title));
                                    }
                                    // Shares straight to the app only when its package is
                                    // installed; otherwise a message asks the user to install it
                                    // and nothing is shared. The Facebook and Instagram branches
                                    // work the same way.
                                    if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                                        shareShayari(getActivity(), emptyText.getText().toString(), "com.whatsapp");
                                    } else {
                                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                                    }
                                    break;
                                case R.id.img_share_facebook:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        emptyText.setText(Html.fromHtml(favouriteData.title, Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        emptyText.setText(Html.fromHtml(favouriteData.title));
                                    }
                                    if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana")) {
                                        shareShayari(getActivity(), emptyText.getText().toString(), "com.facebook.katana");
                                    } else {
                                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                                    }
                                    break;
                                case R.id.img_share_instagram:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        emptyText.setText(Html.fromHtml(favouriteData.title, Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        emptyText.setText(Html.fromHtml(favouriteData.title));
                                    }
                                    if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                                        shareShayari(getActivity(), emptyText.getText().toString(), "com.instagram.android");
                                    } else {
                                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        });
                favorites.setVisibility(View.GONE);
            } else {
                // Any other category closes the activity, and the return skips the list load and
                // ad calls below.
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
        // Reached only for the "-999" category, once the adapter, listener and loader are in
        // place.
        reloadShayaris();

        loadNativeBannerAd();

        preloadInterstitialAd();
    }

    /**
     * Resets and reloads the list. Clearing it and writing the empty list
     * into the application cache first matters because the load task appends with addAll. Without
     * the reset, cached entries would appear twice.
     */
    public void reloadShayaris() {
        try {
            shayaris.clear();
            cacheShayaris(getActivity(), shayaris);
            loadCachedShayaris(getActivity());
            // The task reads on a background thread and updates the dialog and the list on the UI
            // thread.
            new ShayariLoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given list as the MyApplication shared list. This requires the application object
     * to be MyApplication; a failed cast or any other error is only logged.
     */
    public void cacheShayaris(Context context, ArrayList<ShayariData> data) {
        try {
            ((MyApplication) context.getApplicationContext()).setShayariList(data);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces the contents of shayaris with the application's stored list. If the cast or
     * getShayariList throws after the clear, the list stays empty and the error is only logged.
     */
    public void loadCachedShayaris(Context context) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            shayaris.clear();
            shayaris.addAll(application.getShayariList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Matches the empty-state text to the list: hidden when there is at least one entry, shown
     * when there is none. The visibility checks change it only when its state differs. The adapter
     * receives the list in both cases.
     */
    private void refreshList() {
        try {
            if (shayaris != null && shayaris.size() > 0) {
                if (emptyText.getVisibility() == View.VISIBLE) {
                    emptyText.setVisibility(View.GONE);
                }
            } else {
                if (emptyText.getVisibility() == View.GONE) {
                    emptyText.setText(getString(R.string.no_favourite_data));
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
            adapter.setItems(shayaris);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows (true) or hides (false) the loading dialog. The dialog is built
     * once, cannot be cancelled by the user, and is reused on later calls.
     */
    private void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                try {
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
                            ProgressBar progress = window.findViewById(R.id.custom_progress);
                            progress.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }

                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    // Does nothing if the dialog was never built; the field is kept so that the
                    // next load shows the same dialog again.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The StaticFieldLeak lint warning is suppressed because this non-static inner task holds the
     * activity and uses its fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShayariLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog stays up for the whole
            // read.
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                shayaris.addAll(favouriteLoader.getFavouriteShayaris());
                cacheShayaris(getActivity(), shayaris);
                loadCachedShayaris(getActivity());
            } catch (Exception e) {
                Logger.logException(e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onLoadFinished(success);
        }

        /**
         * Runs on the UI thread: it hides the dialog first and then updates the empty-state text
         * and the adapter.
         */
        protected void onLoadFinished(Boolean success) {
            super.onPostExecute(success);
            showProgressDialog(false);
            refreshList();
        }
    }

    /**
     * Needs a network connection; when offline it shows an alert and shares nothing. The caption
     * gets the store link appended, so "text" becomes "text\n From : " followed by
     * AppShareHelper.storeLink. The send itself is passed to processDirectAd as a callback.
     */
    public void shareShayari(Activity activity, String caption, String app) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            caption = caption + "\n From : " + AppShareHelper.storeLink;

            // caption is reassigned above, so a separate local is needed for the lambda to capture
            // it.
            String shareCaption = caption;
            processDirectAd(() -> shareToApp(app, shareCaption, activity));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Any non-null app other than WhatsApp, including the empty string used by the general share
     * button, also gets the caption copied to the clipboard with a message. Then an ACTION_SEND
     * text intent is started for a result under AppConstants.requestCode. Example: "" gives a
     * clipboard copy plus the chooser, "com.facebook.katana" gives a copy plus a direct send, and
     * "com.whatsapp" gives a direct send only.
     */
    private void shareToApp(String app, String caption, Activity activity) {
        try {
            if (app != null && !app.equalsIgnoreCase("com.whatsapp")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", caption);
                assert clipboard != null;

                clipboard.setPrimaryClip(clip);
                permissionHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Reached even when the clipboard step failed, because that failure is only logged.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, caption);
        if (app == null || app.length() == 0) {
            activity.startActivityForResult(Intent.createChooser(shareIntent, "Share On..."), AppConstants.requestCode);
        } else {
            shareIntent.setPackage(app);
            activity.startActivityForResult(shareIntent, AppConstants.requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes a non-empty "shayari_path" from ShayariActivity (request 888) back to this
        // activity's caller, then closes. Any other OK result (a favourite changed) reloads the list.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
            String path = data.getStringExtra("shayari_path");
            // A null or empty path does nothing and leaves this activity open.
            if (path != null && path.length() != 0) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("shayari_path", path);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            reloadShayaris();
        }
    }

    /**
     * Clears the adapter and detaches it from the RecyclerView. Any exception here, including when
     * onCreate finished before these were set up, is printed so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            adapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
