/*
 * Covers MainActivity, the picture editor: opening it on a file, a server address or text; adding
 * backgrounds, borders, stickers, tattoos and text through screens started for a result; moving
 * and deleting items; and saving and leaving. The static helpers here are shared with
 * MainActivityEditTest. picture writes a two-colour PNG to the cache. openOn grants storage
 * permissions, stores meta_data in preferences and opens the editor. answer replies to the screen
 * that a click started. waitUntil pumps the main looper while background loading finishes. The
 * meta data JSON decides which picker buttons show, and request codes tell the picker screens
 * apart.
 */
package com.vallenia.photomontage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.entity.ImageEntityView;
import com.lornenex.oldage.faceswap.entity.TextEntityView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The editor's opening, backgrounds, added items and saving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumented, so MainActivity's System.loadLibrary("NativeImageProcessor") is Robolectric's no-op: the
// filters stand-in needs no native code.
@Config(instrumentedPackages = "com.vallenia.photomontage.MainActivity")
public class MainActivityTest {

    static final int RED = Color.RED;
    static final int BLUE = Color.BLUE;

    /** A w x h picture, left half in one colour and right half in another. */
    static File picture(String name, int w, int h, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The right colour fills the whole bitmap first, then the clip limits the second fill to
        // the left half. For w = 200, columns 0 to 99 get the left colour and columns 100 to 199
        // keep the right colour.
        canvas.drawColor(right);
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(left);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours decode back exactly, which the exact pixel asserts
            // depend on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** How the directory screen hands back a picture of the device. */
    static String uri(File file) {
        // Gives a file: URI string. Some tests answer with this form and others with a plain path,
        // so the editor is checked on both.
        return Uri.fromFile(file).toString();
    }

    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // BitmapFactory returns null when the stream is not a picture it can decode.
            return BitmapFactory.decodeStream(in);
        }
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round moves the main looper's clock on by 100 ms, running posted and delayed work,
        // then sleeps 10 ms of real time so background threads can post their results. The 300
        // rounds give up to about 3 s of real time and 30 s of looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that is still false fails with "timed
        // out" instead of returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    static MainActivity open(Intent intent, String metaData) {
        // Granted before the editor starts, so it loads the picture without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The editor reads which pickers to show from this preference, so the value must be stored
        // before setup runs.
        AppUtils.setStringPref(RuntimeEnvironment.getApplication(), "meta_data", metaData);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens on the picture and waits until the background shows it. */
    static MainActivity openOn(File picture, String metaData) throws Exception {
        MainActivity activity = open(new Intent().putExtra("image_path", picture.getAbsolutePath()), metaData);
        // The background loads off the main thread, so setup alone does not guarantee it is shown.
        waitUntil(() -> shown(activity.findViewById(R.id.img_bg)) != null);
        return activity;
    }

    static Bitmap shown(View view) {
        ImageView image = (ImageView) view;
        // Returns null while the image holds no drawable or holds one that is not a
        // BitmapDrawable.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    static Bitmap background(Activity activity) {
        return shown(activity.findViewById(R.id.img_bg));
    }

    /** The screen the click started, answered with one extra. */
    static Intent answer(Activity activity, int requestCode, String key, String value) {
        // Takes the oldest screen started for a result and checks its request code, so calls must
        // follow the order in which the screens were started.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        // Delivers RESULT_OK with the single extra, as the started screen would on finishing. It
        // returns the starting intent so callers can check what that intent carried.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra(key, value));
        return next.intent;
    }

    static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on.
        // For example, touch(ACTION_DOWN, 10, 10) is one finger at (10, 10).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both set to now. The remaining arguments leave meta state,
        // buttons, device, edge flags, source and flags at zero, and set both precisions to 1.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A tap: selects the item under it. */
    static void tap(View view) {
        // Down and up at (5, 5) with no move in between, so the item must be at least 5 pixels
        // across.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
    }

    /** Drags the bar's thumb to the fraction of its track, as a finger would. */
    static void slide(SeekBar bar, float fraction) {
        // The track runs between the paddings. For example, a bar 120 wide with 10 padding on each
        // side and a fraction of 0.5 gives x = 10 + 0.5 * 100 = 60.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, bar.getHeight() / 2f));
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, root included, and returns the first match in child order, or null
        // when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks a colour off the open picker's wheel and presses OK; returns the colour. */
    static int pickColour() {
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // The colour is read back after the touch, so callers compare against whatever this fixed
        // point selects rather than a known value.
        float x = wheel.getWidth() * 0.85f;
        float y = wheel.getHeight() * 0.3f;
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        int colour = wheel.getSelectedColor();
        // OK applies the colour, and idling afterwards lets the editor's handling run before the
        // caller checks the result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return colour;
    }

    static void confirm(int button) {
        // Idles first so that a dialog opened by a posted step is showing before it is looked up.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static FrameLayout stickers(Activity activity) {
        return activity.findViewById(R.id.main_sticker_view);
    }

    static <T extends View> T lastItem(Activity activity, Class<T> type) {
        FrameLayout container = stickers(activity);
        // Added items are children of the sticker frame in order, so the last child is the newest
        // item or the one last brought to front. The cast throws if that child is of another type.
        return type.cast(container.getChildAt(container.getChildCount() - 1));
    }

    @Test
    public void opensOnPhotoFileAndShowsOnlyThePickersMetaDataHolds() throws Exception {
        MainActivity activity = openOn(picture("open", 200, 100, RED, BLUE),
                "{\"stickers_category\":[{\"id\":\"1\"}],\"border_category\":null}");

        Bitmap bg = background(activity);
        // The 200 by 100 picture keeps its 2:1 shape when shown, with red at the far left and blue
        // at the far right.
        assertEquals(bg.getWidth(), 2 * bg.getHeight());
        assertEquals(RED, bg.getPixel(5, bg.getHeight() / 2));
        assertEquals(BLUE, bg.getPixel(bg.getWidth() - 5, bg.getHeight() / 2));
        // The canvas frame is given the same width as the shown background.
        assertEquals(bg.getWidth(), activity.findViewById(R.id.frm_main).getLayoutParams().width);
        // stickers_category has an entry, so its button shows. border_category is null and the
        // tattoos and texture keys are missing, so those buttons stay hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_add_sticker).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_add_border).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_add_tattoos).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_entity_font_texture).getVisibility());
    }

    @Test
    public void opensOnServerPicture() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            MainActivity activity = open(new Intent().putExtra("image_path",
                    server.getBaseUrl() + "images/backgrounds_31_1.png"), "");
            // An http address in image_path is downloaded, so the wait covers the fetch as well as
            // decoding.
            waitUntil(() -> background(activity) != null);
            Bitmap served = decode(new File("stubs/server/data/images/backgrounds_31_1.png"));
            Bitmap bg = background(activity);
            // The served picture is shown with a width three quarters of its height, within 1 for
            // rounding, and its centre matches the served file's pixel at (120, 160).
            assertEquals(3 * bg.getHeight() / 4, bg.getWidth(), 1);
            assertEquals(served.getPixel(120, 160), bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
        } finally {
            // Stopped in finally, so a failed assert does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void opensOnTextOverDefaultBackground() throws Exception {
        MainActivity activity = open(new Intent().putExtra("shayari_path", "Dil se"), "");
        // Given only text, the editor adds one text item over a default background, both loaded in
        // the background, so the wait needs both.
        waitUntil(() -> stickers(activity).getChildCount() == 1 && background(activity) != null);

        assertEquals(0xFF3E4A61, background(activity).getPixel(5, 5));
        TextEntityView text = lastItem(activity, TextEntityView.class);
        assertEquals("Dil se", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // Text added this way is white at 20 dp.
        assertEquals(20 * activity.getResources().getDisplayMetrics().density, text.getTextSize(), 0.01);
        // Without meta_data only the shayari gallery picker stays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_add_shayari_gallery).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_add_bg_background).getVisibility());
    }

    @Test
    public void backgroundsFromDirectoryGalleryColourAndBorder() throws Exception {
        MainActivity activity = openOn(picture("bg0", 200, 100, RED, BLUE),
                "{\"background_category\":[],\"shayari_gallery_category\":[],\"border_category\":[]}");

        // The directory screen is told which category to list. Its answer is a file URI here and a
        // plain path below, and both are loaded.
        activity.findViewById(R.id.img_add_bg_background).performClick();
        Intent directory = answer(activity, 313, "directory_image_path",
                uri(picture("bg1", 100, 100, Color.GREEN, Color.GREEN)));
        assertEquals("background_category", directory.getStringExtra("category_path"));
        waitUntil(() -> background(activity).getPixel(5, 5) == Color.GREEN);

        activity.findViewById(R.id.img_add_shayari_gallery).performClick();
        directory = answer(activity, 315, "directory_image_path",
                picture("bg2", 100, 200, Color.YELLOW, Color.YELLOW).getAbsolutePath());
        assertEquals("shayari_gallery_category", directory.getStringExtra("category_path"));
        waitUntil(() -> background(activity).getPixel(5, 5) == Color.YELLOW);
        // The 100 by 200 gallery picture keeps its 1:2 shape.
        assertEquals(2 * background(activity).getWidth(), background(activity).getHeight(), 1);

        activity.findViewById(R.id.img_add_bg_color).performClick();
        int colour = pickColour();
        waitUntil(() -> background(activity).getPixel(5, 5) == colour);

        activity.findViewById(R.id.img_add_border).performClick();
        // The border picture is black on the left half and fully transparent on the right, and it
        // is laid over the canvas frame as its foreground.
        answer(activity, 312, "directory_image_path", uri(picture("border", 100, 100, Color.BLACK, 0)));
        FrameLayout canvasFrame = activity.findViewById(R.id.frm_main);
        waitUntil(() -> canvasFrame.getForeground() != null);
        Bitmap drawn = AppUtils.captureLayout(canvasFrame);
        // The captured frame shows the border's black near the left edge and, through the border's
        // clear half, the picked colour near the right edge.
        assertEquals(Color.BLACK, drawn.getPixel(2, drawn.getHeight() / 2));
        assertEquals(colour, drawn.getPixel(drawn.getWidth() - 2, drawn.getHeight() / 2));
    }

    @Test
    public void devicePhotoGoesThroughTheCropScreen() throws Exception {
        MainActivity activity = openOn(picture("crop0", 200, 100, RED, BLUE), "");
        File picked = picture("picked", 300, 300, Color.GREEN, Color.GREEN);

        activity.findViewById(R.id.img_add_phoho).performClick();
        // The photo button opens the system content picker with code 292 rather than loading the
        // photo directly.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(292, gallery.requestCode);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked photo goes to the crop screen with code 393, and the cropped file it answers
        // with becomes the background.
        Intent crop = answer(activity, 393, "image_path", picture("cropped", 100, 100, Color.CYAN, Color.CYAN).getAbsolutePath());
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.getAbsolutePath(), crop.getStringExtra("image_path"));
        waitUntil(() -> background(activity).getPixel(5, 5) == Color.CYAN);
    }

    @Test
    public void galleryOpensOnceStoragePermissionIsGranted() throws Exception {
        MainActivity activity = openOn(picture("perm", 200, 100, RED, BLUE), "");
        // Denied after the editor has opened, so only the click meets the missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.findViewById(R.id.img_add_phoho).performClick();
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(AppConstants.PICK_IMAGE_PERMISSION, requestCode);
        // While permission is missing, exactly one screen is started for a result, with that same
        // code, and nothing more.
        assertEquals(requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result arrays are empty, yet the gallery still opens, so the editor checks the
        // permission again rather than reading grantResults.
        activity.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void stickersTattoosTextAndShayariAreAddedMovedAndDeleted() throws Exception {
        MainActivity activity = openOn(picture("items", 200, 100, RED, BLUE),
                "{\"stickers_category\":[],\"tattoos_category\":[],\"shayari_sub_category\":[{\"id\":\"7\"}]}");
        File sticker = picture("sticker", 40, 40, Color.GREEN, Color.GREEN);

        activity.findViewById(R.id.img_add_sticker).performClick();
        // Stickers use code 311 and tattoos code 316, and each answer adds one child to the
        // sticker frame.
        assertEquals("stickers_category", answer(activity, 311, "directory_image_path", uri(sticker))
                .getStringExtra("category_path"));
        waitUntil(() -> stickers(activity).getChildCount() == 1);
        activity.findViewById(R.id.img_add_tattoos).performClick();
        answer(activity, 316, "directory_image_path", uri(picture("tattoo", 30, 30, BLUE, BLUE)));
        waitUntil(() -> stickers(activity).getChildCount() == 2);
        // The 30 by 30 blue tattoo is shown with its pixels unchanged.
        assertEquals(BLUE, shown(lastItem(activity, ImageEntityView.class)).getPixel(1, 1));

        activity.findViewById(R.id.img_add_text).performClick();
        answer(activity, 888, "shayari_path", "typed");
        waitUntil(() -> stickers(activity).getChildCount() == 3);
        assertEquals("typed", lastItem(activity, TextEntityView.class).getText().toString());

        // One shayari sub-category: its list opens for picking.
        activity.findViewById(R.id.img_add_shayari).performClick();
        // With exactly one shayari sub-category, the list screen opens straight on it, with its id
        // passed as category_id and is_select set.
        Intent list = answer(activity, 888, "shayari_path", "shayari");
        assertEquals(ShayariListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("7", list.getStringExtra("category_id"));
        assertTrue(list.getBooleanExtra("is_select", false));
        waitUntil(() -> stickers(activity).getChildCount() == 4);
        TextEntityView shayari = lastItem(activity, TextEntityView.class);
        assertEquals("shayari", shayari.getText().toString());

        // One finger drags; two fingers pinch to twice the size, then turn a quarter.
        shayari.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());
        shayari.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 25));
        // Moving the finger from (10, 10) to (40, 25) translates the item by (30, 15).
        assertEquals(30, shayari.getTranslationX(), 0.01);
        assertEquals(15, shayari.getTranslationY(), 0.01);
        // The second pointer goes down at (60, 25), 20 pixels from the first. Moving it to (80,
        // 25) puts the fingers 40 apart, so the scale doubles.
        shayari.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 25, 60, 25));
        shayari.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 25, 80, 25));
        assertEquals(2, shayari.getScaleX(), 0.01);
        // The second finger moves from (80, 25) to (40, 45), so the line between the fingers turns
        // from pointing right to pointing down, a turn of 90 degrees.
        shayari.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 25, 40, 45));
        assertEquals(90, shayari.getRotation(), 0.01);
        shayari.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 25, 40, 45));
        shayari.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 25));

        activity.findViewById(R.id.img_sticker_delete).performClick();
        // Delete asks first. Confirming removes only the selected shayari item and hides the edit
        // layout.
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, stickers(activity).getChildCount());
        assertEquals(-1, stickers(activity).indexOfChild(shayari));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_edit_sticker).getVisibility());
    }

    @Test
    public void shayariPickerFollowsTheSubCategoryCount() throws Exception {
        MainActivity activity = openOn(picture("cats", 200, 100, RED, BLUE),
                "{\"shayari_sub_category\":[{\"id\":\"1\"},{\"id\":\"2\"}]}");
        activity.findViewById(R.id.img_add_shayari).performClick();
        // With two sub-categories, the category screen opens so the user can choose one.
        Intent categories = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShayariCategoryActivity.class.getName(), categories.getComponent().getClassName());
        assertTrue(categories.getBooleanExtra("is_select", false));

        // The meta data is read again on each click, so changing the preference here changes the
        // next screen that opens.
        AppUtils.setStringPref(activity, "meta_data", "{}");
        activity.findViewById(R.id.img_add_shayari).performClick();
        // With no sub-categories, the list screen opens without a category_id.
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShayariListActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(list.hasExtra("category_id"));
    }

    @Test
    public void saveWritesJpegAndOpensShareScreenWhoseResultDecidesTheFile() throws Exception {
        MainActivity activity = openOn(picture("save", 200, 100, RED, BLUE), "");

        activity.findViewById(R.id.imagesave).performClick();
        // Saving runs in the background and starts the share screen when it finishes, hence the
        // wait.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // Code 666 marks the share screen, and its intent carries the saved file's path.
        assertEquals(666, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        File saved = new File(share.intent.getStringExtra("image_path"));
        // The file is saved in the download folder as a .jpg whose name starts with a fixed
        // prefix.
        assertEquals(AppUtils.getDownloadFolder(activity, false), saved.getParent());
        assertTrue(saved.getName().startsWith("Face App Pro_") && saved.getName().endsWith(".jpg"));
        Bitmap jpeg = decode(saved);
        try (FileInputStream in = new FileInputStream(saved)) {
            // JPEG data starts with the bytes FF D8, so this confirms the file holds a JPEG and
            // not just a .jpg name.
            assertEquals(0xFFD8, in.read() << 8 | in.read());
        }
        assertEquals(background(activity).getWidth(), jpeg.getWidth());
        // A tolerance of 8 allows for JPEG compression of the red and blue halves.
        assertEquals(255, Color.red(jpeg.getPixel(10, jpeg.getHeight() / 2)), 8);
        assertEquals(255, Color.blue(jpeg.getPixel(jpeg.getWidth() - 10, jpeg.getHeight() / 2)), 8);

        // Sharing abandoned: the file goes; the editor stays.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, new Intent().putExtra("image_path", saved.getPath()));
        assertFalse(saved.exists());
        assertFalse(activity.isFinishing());

        // Shared: the editor closes with OK.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backWithUnsavedChangesAsksAndDiscardCloses() throws Exception {
        MainActivity activity = openOn(picture("back", 200, 100, RED, BLUE), "");
        // A flip counts as an unsaved change, which is what makes the back button prompt.
        activity.findViewById(R.id.img_add_flip).performClick();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.save), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // The negative button discards the changes, and the editor finishes with RESULT_CANCELED.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
