/*
 * Drives MainActivity's editing panels end to end under Robolectric with native graphics, so drawn
 * pixels can be read back. Helpers from MainActivityTest open the editor on a generated two-colour
 * picture, answer the screens that buttons start for a result, and wait for background work. This
 * class adds items through the same buttons a user would, taps them to select them, and then
 * clicks panel controls. Results are checked on the selected item's state and on pixels, either of
 * the background or of the item drawn into a fresh bitmap.
 */
package com.vallenia.photomontage;

import static android.os.Looper.getMainLooper;
import static com.vallenia.photomontage.MainActivityTest.BLUE;
import static com.vallenia.photomontage.MainActivityTest.RED;
import static com.vallenia.photomontage.MainActivityTest.answer;
import static com.vallenia.photomontage.MainActivityTest.background;
import static com.vallenia.photomontage.MainActivityTest.lastItem;
import static com.vallenia.photomontage.MainActivityTest.openOn;
import static com.vallenia.photomontage.MainActivityTest.pickColour;
import static com.vallenia.photomontage.MainActivityTest.picture;
import static com.vallenia.photomontage.MainActivityTest.shown;
import static com.vallenia.photomontage.MainActivityTest.slide;
import static com.vallenia.photomontage.MainActivityTest.stickers;
import static com.vallenia.photomontage.MainActivityTest.tap;
import static com.vallenia.photomontage.MainActivityTest.uri;
import static com.vallenia.photomontage.MainActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.FontManager;
import com.lornenex.oldage.faceswap.entity.ImageEntityView;
import com.lornenex.oldage.faceswap.entity.TextEntityView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The editor's text and sticker panels and its whole-picture effects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.vallenia.photomontage.MainActivity")
public class MainActivityEditTest {

    /**
     * Each test sets this through openOn before calling any helper below, since they all read it.
     */
    private MainActivity activity;

    /**
     * Adds text by answering the text screen (code 888), waits for the sticker frame to gain one
     * child, then taps the new item so its edit panel shows.
     */
    private TextEntityView addText(String text) throws Exception {
        int count = stickers(activity).getChildCount();
        activity.findViewById(R.id.img_add_text).performClick();
        answer(activity, 888, "shayari_path", text);
        waitUntil(() -> stickers(activity).getChildCount() == count + 1);
        TextEntityView view = lastItem(activity, TextEntityView.class);
        tap(view);
        return view;
    }

    private ImageEntityView addSticker(int colour) throws Exception {
        int count = stickers(activity).getChildCount();
        activity.findViewById(R.id.img_add_sticker).performClick();
        // Each sticker file is named after the current child count, so successive stickers get
        // separate files. The file is handed back as a file URI, as the directory screen would.
        answer(activity, 311, "directory_image_path", uri(picture("sticker" + count, 40, 40, colour, colour)));
        waitUntil(() -> stickers(activity).getChildCount() == count + 1);
        ImageEntityView view = lastItem(activity, ImageEntityView.class);
        tap(view);
        return view;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The view as drawn. */
    private static Bitmap draw(View view) {
        // Draws at the view's current size, so the view must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean contains(Bitmap bitmap, int colour) {
        // Requires an exact ARGB match, scanning every pixel until one matches.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    private int middle(int dx) {
        Bitmap bg = background(activity);
        // Reads the middle row, dx pixels from the horizontal centre. The pictures split at the
        // centre, so a negative dx samples the left half, a positive dx the right half, and a
        // small dx lands next to the seam.
        return bg.getPixel(bg.getWidth() / 2 + dx, bg.getHeight() / 2);
    }

    @Test
    public void textSizeColourFontAndOpacity() throws Exception {
        activity = openOn(picture("text1", 200, 100, RED, BLUE), "");
        TextEntityView text = addText("Hello");
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());

        // Text starts at 20 dp, so one increase giving 22 dp means a step of 2 dp, and two
        // decreases then land on 18 dp. Sizes are compared in pixels through the density.
        click(R.id.text_entity_font_size_increase);
        assertEquals(22 * density, text.getTextSize(), 0.01);
        click(R.id.text_entity_font_size_decrease);
        click(R.id.text_entity_font_size_decrease);
        assertEquals(18 * density, text.getTextSize(), 0.01);

        click(R.id.text_entity_color_change);
        int colour = pickColour();
        assertEquals(colour, text.getFontColor());
        // The picked colour must show up in the drawn text, not only in the stored font colour.
        assertTrue(contains(draw(text), colour));

        click(R.id.text_entity_font_change);
        ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The test relies on the dialog listing fonts in the same order as availableFonts, so the
        // index found here is the row clicked.
        int mono = new FontManager(activity.getResources()).availableFonts().indexOf("DejaVuSansMono.ttf");
        fonts.performItemClick(null, mono, mono);
        assertEquals("DejaVuSansMono.ttf", text.getFontTypeface());
        // assertSame against a second FontManager means loadTypeface hands out the same Typeface
        // instance for a name across managers.
        assertSame(new FontManager(activity.getResources()).loadTypeface("DejaVuSansMono.ttf"), text.getTypeface());

        // Halfway along the bar gives a layer alpha of 255 * 0.5 = 127.5, checked as 128 within 2.
        // The view alpha follows as layerAlpha / 255.
        slide(activity.findViewById(R.id.opacity_seek), 0.5f);
        assertEquals(text.getLayerAlpha() / 255f, text.getAlpha(), 0.001);
        assertEquals(128, text.getLayerAlpha(), 2);
    }

    @Test
    public void textEditBringToFrontAndTexture() throws Exception {
        // An empty texture_category entry in the meta data is what makes the texture button
        // available.
        activity = openOn(picture("text2", 200, 100, RED, BLUE), "{\"texture_category\":[]}");
        TextEntityView first = addText("first");
        addText("second");
        tap(first);

        click(R.id.text_entity_edit);
        // The edit screen is started with the item's current text, and its answer replaces that
        // text in place.
        assertEquals("first", answer(activity, 777, "shayari_path", "edited").getStringExtra("shayari_path"));
        assertEquals("edited", first.getText().toString());

        click(R.id.text_entity_bring_front);
        // Bringing an item to front moves it to the last child of the frame, which is drawn on
        // top.
        assertSame(first, lastItem(activity, TextEntityView.class));

        click(R.id.text_entity_font_texture);
        assertEquals("texture_category", answer(activity, 317, "directory_image_path",
                uri(picture("texture", 8, 8, Color.GREEN, Color.GREEN))).getStringExtra("category_path"));
        // The texture loads in the background, so this waits until the paint holds a BitmapShader
        // and green appears in the drawing.
        waitUntil(() -> first.getPaint().getShader() instanceof BitmapShader && contains(draw(first), Color.GREEN));

        // The empty texture gives the plain colour back.
        click(R.id.text_entity_font_texture);
        answer(activity, 317, "directory_image_path", "http://127.0.0.1:1/images/border_00.png");
        Bitmap plain = draw(first);
        assertFalse(contains(plain, Color.GREEN));
        // With the shader gone, the text is drawn in its white default colour again.
        assertTrue(contains(plain, Color.WHITE));
    }

    @Test
    public void textSizeStopsAtItsSmallest() throws Exception {
        activity = openOn(picture("text3", 200, 100, RED, BLUE), "");
        TextEntityView text = addText("small");
        // Ten decreases at 2 dp each from 20 dp would go below zero. The size reaches 8 dp after
        // six clicks and stays there for the remaining four.
        for (int i = 0; i < 10; i++) {
            click(R.id.text_entity_font_size_decrease);
        }
        assertEquals(8 * activity.getResources().getDisplayMetrics().density, text.getTextSize(), 0.01);
    }

    @Test
    public void stickerTintResetBringToFrontAndOpacity() throws Exception {
        activity = openOn(picture("sticker", 200, 100, RED, BLUE),
                "{\"stickers_category\":[]}");
        // A mid-grey sticker, so a tint shows up as a scaled colour rather than a plain copy of
        // it.
        ImageEntityView first = addSticker(0xFF808080);
        Bitmap original = shown(first);
        addSticker(Color.GREEN);
        tap(first);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_motion_image_entity_edit_panel).getVisibility());

        click(R.id.image_entity_color_change);
        int colour = pickColour();
        // The tint multiplies the grey, so each channel becomes 0x80 * channel / 255. For example,
        // a red channel of 200 gives about 100, and a tolerance of 2 covers rounding.
        int tinted = shown(first).getPixel(5, 5);
        assertEquals(0x80 * Color.red(colour) / 255, Color.red(tinted), 2);
        assertEquals(0x80 * Color.green(colour) / 255, Color.green(tinted), 2);
        assertEquals(colour, first.getLayerColor());

        click(R.id.image_entity_color_reset);
        // Reset gives back the very bitmap shown before tinting, not a redrawn copy, and sets the
        // layer colour to 0x80FFA86F.
        assertSame(original, shown(first));
        assertEquals(0x80FFA86F, first.getLayerColor());

        click(R.id.image_entity_bring_front);
        assertSame(first, lastItem(activity, ImageEntityView.class));

        // A quarter of the track gives 255 * 0.25 = 63.75, checked as 64 within 2.
        slide(activity.findViewById(R.id.sb_alpha), 0.25f);
        assertEquals(64, first.getLayerAlpha(), 2);
        assertEquals(first.getLayerAlpha() / 255f, first.getAlpha(), 0.001);
    }

    @Test
    public void flipBlurAndEachFilterThenNormal() throws Exception {
        // Mid tones, which every filter changes.
        int left = 0xFF996633;
        int right = 0xFF3366CC;
        activity = openOn(picture("effects", 200, 100, left, right), "");

        click(R.id.img_add_flip);
        // After a flip, the point 60 pixels left of the centre shows what was the right half.
        assertEquals(right, middle(-60));

        click(R.id.img_add_poto_blur);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_blur).getVisibility());
        slide(activity.findViewById(R.id.seek_bar_blur), 1f);
        // At full blur, the pixel two to the left of the seam mixes the two colours into neither.
        int edge = middle(-2);
        assertTrue(edge != left && edge != right);
        assertEquals(left, middle(-100));

        click(R.id.img_add_photo_filter);
        // Opening the filter panel hides the blur controls.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_blur).getVisibility());
        RecyclerView filters = activity.findViewById(R.id.list_filters);
        // The filter list fills asynchronously and holds seven entries. As the end of this test
        // shows, position 0 is the unfiltered picture.
        waitUntil(() -> filters.getAdapter().getItemCount() == 7);
        // Each of positions 1 to 6 must change the mid tone on the left.
        for (int i = 1; i < 7; i++) {
            choose(filters, i);
            assertNotEquals(left, middle(-60));
        }
        // Tapped twice before the list is laid out again: the second tap is ignored.
        filters.scrollToPosition(3);
        waitUntil(() -> filters.findViewHolderForAdapterPosition(3) != null);
        View row = filters.findViewHolderForAdapterPosition(3).itemView;
        row.performClick();
        row.performClick();
        shadowOf(getMainLooper()).idle();
        int mono = middle(-60);
        // Equal red, green and blue channels mean the picture is grey, which is the expected
        // result of position 3.
        assertTrue(Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono));

        choose(filters, 0);
        // Position 0 restores both original colours exactly.
        assertEquals(left, middle(-60));
        assertEquals(right, middle(60));
    }

    /**
     * Scrolls the row into place and waits for its holder, because a row that has not been bound
     * yet has no view to click.
     */
    private void choose(RecyclerView filters, int position) throws Exception {
        filters.scrollToPosition(position);
        waitUntil(() -> filters.findViewHolderForAdapterPosition(position) != null);
        filters.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void blurStartsAgainFromTheUnblurredPicture() throws Exception {
        activity = openOn(picture("blur", 200, 100, RED, BLUE), "");
        click(R.id.img_add_poto_blur);
        slide(activity.findViewById(R.id.seek_bar_blur), 1f);
        // At full blur, the pixel ten to the left of the seam no longer reads pure red.
        assertNotEquals(RED, middle(-10));

        slide(activity.findViewById(R.id.seek_bar_blur), 0f);
        // Sliding back to the start restores that pixel exactly, so each blur starts again from
        // the unblurred picture rather than the last result. The pixel right beside the seam is
        // still expected to differ at the lowest setting.
        assertEquals(RED, middle(-10));
        assertNotEquals(RED, middle(-1));
    }

    @Test
    public void flipKeepsTheFilterAndTwiceRestores() throws Exception {
        activity = openOn(picture("flip", 200, 100, RED, BLUE), "");
        click(R.id.img_add_photo_filter);
        RecyclerView filters = activity.findViewById(R.id.list_filters);
        waitUntil(() -> filters.getAdapter().getItemCount() == 7);
        choose(filters, 3);
        // Grey values of both halves under filter 3, taken before any flip.
        int monoRed = middle(-60);
        int monoBlue = middle(60);

        click(R.id.img_add_flip);
        // A flip swaps the filtered halves without dropping the filter, and a second flip restores
        // the first layout.
        assertEquals(monoBlue, middle(-60));
        click(R.id.img_add_flip);
        assertEquals(monoRed, middle(-60));
    }
}
