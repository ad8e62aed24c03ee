/*
 * Checks the picture-cropping screen through its buttons, driving it in Robolectric with native
 * graphics so the crop produces real pixels. Each test writes a two-colour device picture and
 * opens the screen with its path in the "image_path" extra. The pixel colours after each turn show
 * which way the picture rotated. The tests also check the finished PNG handed back in the result,
 * cancelling with back, and a failed load or a missing extra closing the screen.
 */
package com.vallenia.photomontage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import com.isseiaoki.simplecropview.CropImageView;
import com.lornenex.oldage.faceswap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMediaScanner.class)
public class CropActivityTest {

    /** A 200x100 device picture: left half red, right half blue. */
    static File devicePicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // The clip limits the second fill to columns 0 to 99, so the first, blue fill is left only
        // in columns 100 to 199.
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        // The file always has the same name in the public DCIM folder, so each call overwrites the
        // last picture; DirectoryActivityTest also calls this for its pick-and-crop flow.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private CropActivity open(Intent intent) {
        // Storage permissions are granted before the screen is built, so it reads the file at once
        // instead of stopping to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    @Test
    public void cropsSquareAndTurnedPictureAndReturnsPng() throws Exception {
        File picture = devicePicture();
        CropActivity activity = open(new Intent().putExtra("image_path", picture.getAbsolutePath()));
        CropImageView view = activity.findViewById(R.id.cropImageView);
        // The picture loads in the background, so the crop view has nothing to return until this
        // wait ends.
        waitUntil(() -> view.getCroppedBitmap() != null);

        // On a 200x100 picture the height limits a square frame, so the crop is expected to be
        // 100x100.
        activity.findViewById(R.id.img_crop_square).performClick();
        Bitmap square = view.getCroppedBitmap();
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());

        // Clockwise: the red left half comes to the top.
        activity.findViewById(R.id.img_rotate_clockwise).performClick();
        Bitmap turned = view.getCroppedBitmap();
        // In the 100x100 crop, row 10 lies in the top half and row 90 in the bottom half.
        assertEquals(Color.RED, turned.getPixel(50, 10));
        assertEquals(Color.BLUE, turned.getPixel(50, 90));

        // One clockwise turn and then two counter-clockwise turns leave the picture a quarter turn
        // counter-clockwise from upright, and the free frame lets the crop cover all of it.
        activity.findViewById(R.id.img_crop_free).performClick();
        activity.findViewById(R.id.img_rotate_counter_clockwise).performClick();
        activity.findViewById(R.id.img_rotate_counter_clockwise).performClick();
        activity.findViewById(R.id.img_crop_done).performClick();
        // The crop is saved before the screen finishes, so the result is read only once it is
        // finishing.
        waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("image_path");
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertNotNull(saved);
        // Counter-clockwise from upright: the red half ends at the bottom of a 100x200 picture.
        assertEquals(100, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(50, 10));
        assertEquals(Color.RED, saved.getPixel(50, 190));
        assertTrue(path.endsWith(".png"));
    }

    @Test
    public void backCancels() throws Exception {
        CropActivity activity = open(new Intent().putExtra("image_path", devicePicture().getAbsolutePath()));
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeLoadedClosesTheDialogAndSaysSo() throws Exception {
        File picture = devicePicture();
        // The folder carries a .nomedia marker, which Android media scanning skips, so the moved
        // picture exists on disk but is left unscanned.
        File hidden = new File(picture.getParentFile(), "hidden");
        hidden.mkdirs();
        new File(hidden, ".nomedia").createNewFile();
        File unscanned = new File(hidden, "pick.png");
        picture.renameTo(unscanned);
        // The first path names a file that never existed; the second names the real but unscanned
        // picture. Both must fail the same way.
        for (File path : new File[]{new File(hidden, "gone.png"), unscanned}) {
            open(new Intent().putExtra("image_path", path.getAbsolutePath()));
            // Running the queued main-thread work lets the failed load close the progress dialog
            // and post its toast before the checks.
            shadowOf(getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_fail_to_load_image), ShadowToast.getTextOfLatestToast());
            // Clearing the toast keeps the second pass from passing on the first pass's message.
            ShadowToast.reset();
        }
    }

    @Test
    public void withoutPictureClosesAtOnce() {
        // With no "image_path" extra, the screen is expected to finish during setup.
        assertTrue(open(new Intent()).isFinishing());
    }
}
