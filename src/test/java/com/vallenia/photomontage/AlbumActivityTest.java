/*
 * Drives AlbumActivity under Robolectric against two real picture files in the album folder. It
 * checks the list, delete, every share path, the offline warning, and the handoffs to
 * ShareActivity, the favourites list and the editor. Each test opens the screen, waits for the
 * list to fill, then lays out the RecyclerView so its rows can be clicked.
 */
package com.vallenia.photomontage;

import static android.os.Looper.getMainLooper;
import static server.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lornenex.oldage.faceswap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class AlbumActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File older;
    private File newer;

    /** Saves a picture into the album folder, as the editor and the ideas downloads do. */
    static File savePicture(String name, long modified) throws Exception {
        // The "Photo Montage" subfolder of the public Pictures folder, which the album lists. If
        // the folder already exists, mkdirs returns false and nothing else happens.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Montage");
        album.mkdirs();
        File file = new File(album, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 20x20 JPEG, so the file decodes as an image.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modification time sets the list order: the newer, larger time is shown first.
        file.setLastModified(modified);
        return file;
    }

    /** The system's apps: WhatsApp installed, one app that takes pictures, and the chooser. */
    static void installApps(Context context) {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // com.whatsapp exists only as a package with no activities. That passes an installed
        // check, but the app does not appear in the share dialog.
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        // A styled label, which loadLabel hands back as a Spanned, not a String.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chat).nonLocalizedLabel = Html.fromHtml("<b>Chat</b>", Html.FROM_HTML_MODE_LEGACY);
        // com.example.chat accepts ACTION_SEND of any image type, so it is the one app the share
        // dialog lists.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chat, send);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chooser);
        // The chooser activity answers ACTION_CHOOSER, which Intent.createChooser produces for
        // "set as". It accepts no ACTION_SEND, so it stays out of the share dialog.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chooser, choose);
    }

    @Before
    public void setUp() throws Exception {
        // Storage permissions are granted up front, so the album can read its folder without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // At 1,000,000 and 2,000,000 ms, the .png file is newer, so it is row 0 and the .jpg file
        // is row 1.
        older = savePicture("Face App Pro_1.jpg", 1_000_000L);
        newer = savePicture("Face App Pro_1_7_idea.png", 2_000_000L);
    }

    private AlbumActivity open() throws InterruptedException {
        // setup runs create, start and resume. The list fills afterwards, so open waits until the
        // adapter has rows.
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        waitUntil(() -> list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list_album);
    }

    private static View row(Activity activity, int position, int id) {
        RecyclerView list = list(activity);
        // Measuring and laying out at 1080x4000 makes the RecyclerView bind its rows; without it,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsAlbumAndDeletesAfterAsking() throws Exception {
        AlbumActivity activity = open();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(newer.getAbsolutePath(), row(activity, 0, R.id.img_album).getTag());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_album).getVisibility());

        // A row's img_download icon is the delete action: it only asks, and the file stays until
        // the positive button is pressed.
        row(activity, 0, R.id.img_download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(newer.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row disappears once the delete completes, and the older picture moves up to row 0.
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 1);

        assertFalse(newer.exists());
        assertEquals(older.getAbsolutePath(), row(activity, 0, R.id.img_album).getTag());
    }

    @Test
    public void sharesToWhatsAppAnAppFromTheDialogAndSetsAs() throws Exception {
        installApps(context);
        AlbumActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        // Row 1 is the .jpg file, hence the type "image/jpg". The stream is the scanned content
        // URI, not a file URI.
        row(activity, 1, R.id.img_share_what_app).performClick();
        Intent whatsapp = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("image/jpg", whatsapp.getType());
        Uri stream = whatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://media/"));

        row(activity, 1, R.id.img_share_instagram).performClick();
        // com.instagram.android is not installed, so only the toast appears and no activity
        // starts.
        assertEquals(activity.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());

        row(activity, 1, R.id.img_share).performClick();
        Dialog apps = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.lbl_share_image_via), ((TextView) apps.findViewById(R.id.dialogtitle)).getText().toString());
        RecyclerView appList = apps.findViewById(R.id.list_share_apps);
        appList.measure(0, 0);
        appList.layout(0, 0, 900, 1600);
        // There is one row only: Chat is the sole ACTION_SEND handler, and its bold label is shown
        // as plain text.
        assertEquals(1, appList.getAdapter().getItemCount());
        assertEquals("Chat", ((TextView) appList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_name)).getText().toString());
        appList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_item).performClick();
        // Picking the row dismisses the dialog and shares the same scanned URI to
        // com.example.chat.
        Intent chat = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.example.chat", chat.getPackage());
        assertEquals(stream, chat.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(apps.isShowing());

        row(activity, 1, R.id.img_set_image_as).performClick();
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // The started intent is the chooser. The ATTACH_DATA intent travels in its EXTRA_INTENT
        // with the scanned URI as data.
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(stream, setAs.getData());
    }

    @Test
    public void offlineShareOnlyWarns() throws Exception {
        AlbumActivity activity = open();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        row(activity, 0, R.id.img_set_image_as).performClick();
        // Idling the main looper lets any queued work run before the checks that nothing started
        // and that the connection alert is showing.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageOpensShareScreenWhoseOkClosesAlbum() throws Exception {
        AlbumActivity activity = open();
        row(activity, 0, R.id.img_album).performClick();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // ShareActivity opens for a result with code 666 and from_main false, so it hides its
        // delete button.
        assertEquals(666, share.requestCode);
        assertEquals(newer.getAbsolutePath(), share.intent.getStringExtra("image_path"));
        assertFalse(share.intent.getBooleanExtra("from_main", true));

        // ShareActivity's RESULT_OK passes through: the album also finishes with RESULT_OK.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void favouritePickedOpensEditor() throws Exception {
        AlbumActivity activity = open();
        activity.findViewById(R.id.img_favorites).performClick();
        ShadowActivity.IntentForResult favourites = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShayariListFavouriteActivity.class.getName(), favourites.intent.getComponent().getClassName());
        // The favourites screen opens for selection with code 444 and the "-999" category id.
        assertEquals(444, favourites.requestCode);
        assertEquals("-999", favourites.intent.getStringExtra("category_id"));
        assertTrue(favourites.intent.getBooleanExtra("is_select", false));

        // The picked text comes back as "shayari_path" and is handed to MainActivity unchanged,
        // and the album finishes.
        shadowOf(activity).receiveResult(favourites.intent, Activity.RESULT_OK, new Intent().putExtra("shayari_path", "Dil se dua"));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Dil se dua", editor.getStringExtra("shayari_path"));
        assertTrue(activity.isFinishing());
    }
}
