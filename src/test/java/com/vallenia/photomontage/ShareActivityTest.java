/*
 * Drives ShareActivity under Robolectric with ShadowMediaScanner in place, using pictures written
 * by AlbumActivityTest's helpers. It checks that the share buttons send a MediaStore content Uri.
 * It checks that the home, delete and back paths leave the result code and result intent the
 * caller reads. It also checks that rewriting the same file shows the new picture. Started intents
 * are taken from the shadow activity's queue, so each read returns the next one in order.
 */
package com.vallenia.photomontage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.waitUntil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lornenex.oldage.faceswap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class ShareActivityTest {

    /**
     * A null fromMain leaves the from_main extra out entirely, so the activity's own default
     * applies. The album test passes false explicitly.
     */
    private ShareActivity open(File picture, Boolean fromMain) {
        Intent intent = new Intent().putExtra("image_path", picture.getAbsolutePath());
        if (fromMain != null) {
            intent.putExtra("from_main", fromMain);
        }
        // setup() runs create, start and resume, so the views exist and are clickable when this
        // returns.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void sharesSavedPictureAndHomeClosesCaller() throws Exception {
        AlbumActivityTest.installApps(RuntimeEnvironment.getApplication());
        File picture = AlbumActivityTest.savePicture("Face App Pro_9.jpg", 1_000_000L);
        ShareActivity activity = open(picture, null);

        activity.findViewById(R.id.txt_share_whatsapp).performClick();
        // getNextStartedActivityForResult removes the intent it returns. The set-as click below is
        // therefore read as the next entry.
        Intent whatsapp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        Uri stream = whatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://media/"));

        activity.findViewById(R.id.txt_share_set_as).performClick();
        // The set-as click starts a wrapper intent, and the ATTACH_DATA intent is carried inside
        // its EXTRA_INTENT.
        Intent setAs = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Set-as must point at the same Uri that the WhatsApp share sent.
        assertEquals(stream, setAs.getData());

        activity.findViewById(R.id.txt_share_home).performClick();
        // Home finishes with RESULT_OK, which the caller is expected to treat as a signal to close
        // itself.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteFromEditorHandsPathBack() throws Exception {
        File picture = AlbumActivityTest.savePicture("Face App Pro_10.jpg", 1_000_000L);
        ShareActivity activity = open(picture, null);
        activity.findViewById(R.id.txt_share_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the dialog's confirm button runs only once the main looper idles. The
        // finish checked below depends on that.
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The result is CANCELED but still carries the picture's path back to the caller.
        assertEquals(picture.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void fromAlbumOffersNoDeleteAndBackKeepsPicture() throws Exception {
        // Passing false for from_main marks the album case: no delete button, and back finishes
        // with no result intent at all.
        ShareActivity activity = open(AlbumActivityTest.savePicture("Face App Pro_11.jpg", 1_000_000L), false);
        assertEquals(View.GONE, activity.findViewById(R.id.txt_share_delete).getVisibility());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    /**
     * Returns 0 while nothing is shown yet, so waitUntil keeps polling instead of failing on null.
     */
    private static int shownWidth(ShareActivity activity) {
        Bitmap shown = MainActivityTest.shown(activity.findViewById(R.id.img_share_image));
        return shown == null ? 0 : shown.getWidth();
    }

    @Test
    public void aSecondSaveToTheSameFileIsShownAfresh() throws Exception {
        File picture = AlbumActivityTest.savePicture("Face App Pro_12.jpg", 1_000_000L);
        ShareActivity first = open(picture, null);
        // The first save shows at width 20. The test waits for it before overwriting, so the
        // second screen cannot reuse an unfinished first load.
        waitUntil(() -> shownWidth(first) == 20);

        // This rewrites the same path with a 40 by 40 JPEG. The Uri from the scan is unchanged,
        // but the bytes behind it are new.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShareActivity second = open(picture, null);
        // A second screen must show width 40. Any cache keyed only on the path or Uri would keep
        // showing the 20-wide picture and time out here.
        waitUntil(() -> shownWidth(second) == 40);
    }
}
