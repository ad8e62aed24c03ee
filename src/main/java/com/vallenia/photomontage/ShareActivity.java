/*
 * onCreate reads the picture path, derives its extension for every MIME type, shows the file fresh
 * from disk and binds each action. A button, or a pick in the app dialog, reaches shareToApp. That
 * method checks the network, then runs the media scan inside processDirectAd; the scan turns the
 * path into a content URI, and launchShareIntent builds the intent for the target.
 */
package com.vallenia.photomontage;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.adapters.AppShareAdapter;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.dialogs.MessageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a saved picture (extra "image_path") with the album's share actions: WhatsApp, Instagram,
 * an app from the share dialog, and "set as". Home returns RESULT_OK, which closes the caller.
 * Opened by the editor ("from_main" absent, so true), delete hands the path back as "image_path"
 * without RESULT_OK, and the editor deletes that file. Back returns RESULT_CANCELED alone.
 */
public class ShareActivity extends LocalBaseActivity {

    /**
     * Both fields are set in onCreate before any listener is bound, and every handler reads them.
     */
    private String imagePath;
    private String extension;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Does nothing when the loader is already set up, and is needed before getDiskCache and
        // getMemoryCache are read below.
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_share);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        imagePath = getIntent().getStringExtra("image_path");
        // A missing path, or one with no dot, ends the screen before any view is bound.
        if (imagePath == null || imagePath.lastIndexOf('.') < 0) {
            finish();
            return;
        }
        // Takes the text after the last dot: "/Pictures/Face App Pro_1.jpg" gives "jpg", so shares
        // use "image/jpg".
        extension = imagePath.substring(imagePath.lastIndexOf('.') + 1);
        // Only an explicit false, as the album sends, hides the delete button.
        boolean fromMain = getIntent().getBooleanExtra("from_main", true);

        // The editor rewrites the same file on each save, so the cached copies are evicted first.
        String imageUri = "file:///" + imagePath;
        ImageLoader imageLoader = ImageLoader.getInstance();
        DiskCacheUtils.removeFromCache(imageUri, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(imageUri, imageLoader.getMemoryCache());
        imageLoader.displayImage(imageUri, (ImageView) findViewById(R.id.img_share_image));

        // The com.whatsapp and com.instagram.android buttons first check that the package is
        // installed. "Set as" skips that check and passes the "set_wallpaper" marker in place of a
        // package.
        findViewById(R.id.txt_share_whatsapp).setOnClickListener(v -> shareToInstalledApp("com.whatsapp"));
        findViewById(R.id.txt_share_instagram).setOnClickListener(v -> shareToInstalledApp("com.instagram.android"));
        findViewById(R.id.txt_share_more).setOnClickListener(v -> showShareDialog());
        findViewById(R.id.txt_share_set_as).setOnClickListener(v -> shareToApp("set_wallpaper"));
        findViewById(R.id.txt_share_home).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        View delete = findViewById(R.id.txt_share_delete);
        delete.setVisibility(fromMain ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> confirmDelete());

        loadNativeBannerAd();
        preloadInterstitialAd();
    }

    private void shareToInstalledApp(String pkg) {
        if (AppUtils.isAppInstalled(this, pkg)) {
            shareToApp(pkg);
        } else {
            MessageHelper.showMessage(this, getString(R.string.msg_install_application_first));
        }
    }

    /** The apps that take the picture, in the album's share dialog; a pick shares to that app. */
    private void showShareDialog() {
        // Only activities that accept ACTION_SEND with this MIME type and stream are listed. If
        // none are found, the dialog is empty.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/" + extension)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        ArrayList<AppDetails> apps = new ArrayList<>();
        for (ResolveInfo info : getPackageManager().queryIntentActivities(send, 0)) {
            AppDetails app = new AppDetails();
            app.packagename = info.activityInfo.packageName;
            // String.valueOf turns a styled label, which loadLabel may return as a Spanned, into
            // plain text.
            app.app_name = String.valueOf(info.loadLabel(getPackageManager()));
            app.drawable = info.loadIcon(getPackageManager());
            apps.add(app);
        }
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.list_default_share_apps);
        ((TextView) dialog.findViewById(R.id.dialogtitle)).setText(R.string.lbl_share_image_via);
        RecyclerView list = dialog.findViewById(R.id.list_share_apps);
        list.setLayoutManager(new LinearLayoutManager(this));
        AppShareAdapter adapter = new AppShareAdapter();
        list.setAdapter(adapter);
        adapter.setApps(apps);
        adapter.setOnItemClickListener(app -> {
            dialog.dismiss();
            shareToApp(app.packagename);
        });
        dialog.show();
    }

    /** As the album: online only; after the interstitial, the picture is scanned and sent. */
    private void shareToApp(String pkg) {
        if (!AppUtils.isNetworkAvailable(this)) {
            MessageHelper.showAlert(this, getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        // The scan hands back a content URI for the file, and that URI is what the intents carry.
        // runOnUiThread is needed because the scan's callback is not promised to run on the main
        // thread, while starting the activity and showing toasts need it.
        processDirectAd(() -> MediaScannerConnection.scanFile(this, new String[]{imagePath}, null,
                (path, uri) -> runOnUiThread(() -> launchShareIntent(uri, pkg))));
    }

    private void launchShareIntent(Uri uri, String pkg) {
        String type = "image/" + extension;
        Intent intent;
        // The "set_wallpaper" marker wraps ACTION_ATTACH_DATA in a chooser and sets no package, so
        // the user picks the app.
        if (pkg.equals("set_wallpaper")) {
            intent = new Intent(Intent.ACTION_ATTACH_DATA).addCategory(Intent.CATEGORY_DEFAULT)
                    .setDataAndType(uri, type).putExtra("mimeType", type);
            intent = Intent.createChooser(intent, "Set as:");
        } else {
            // Every real target except com.whatsapp also gets the caption on the clipboard, with a
            // toast saying so.
            if (!pkg.equals("com.whatsapp")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), AppShareHelper.getShareMessage(this)));
                MessageHelper.showMessage(this, getString(R.string.msg_caption_copied));
            }
            // Packages starting with com.facebook get SEND_MULTIPLE with a one-item list and no
            // text or subject extras. All other packages get a single SEND with the stream,
            // caption and subject.
            if (pkg.startsWith("com.facebook")) {
                ArrayList<Uri> files = new ArrayList<>();
                files.add(uri);
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            } else {
                intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)
                        .putExtra(Intent.EXTRA_TEXT, AppShareHelper.getShareMessage(this))
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            }
            // Applies to either send intent: the type, the target package, and read access to the
            // content URI for that app.
            intent.setType(type).setPackage(pkg).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // If the activity cannot start, for example when the package has no matching activity,
            // the load-failure toast is shown instead of crashing.
            startActivityForResult(intent, AppConstants.requestCode);
        } catch (Exception e) {
            MessageHelper.showMessage(this, getString(R.string.msg_fail_to_load_image));
        }
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_image_delete)
                .setMessage(R.string.msg_image_delete)
                .setPositiveButton(R.string.btn_del, (dialog, which) -> {
                    // The file is not touched here: a canceled result carrying the path asks the
                    // caller to delete it, while Home's RESULT_OK carries no path. Cancel only
                    // closes the dialog.
                    setResult(RESULT_CANCELED, new Intent().putExtra("image_path", imagePath));
                    finish();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
