/*
 * Checks the picture directory screen against the stub server rule. The "category_path" extra
 * picks a group whose sub-categories come from the "meta_data" preference. Each sub-category's
 * image URLs are fetched from the server and cached by DataCleaner, so the screen can show them
 * again with the server stopped. Picking a server image, or adding one's own photo through the
 * system picker and CropActivity, finishes with the chosen path in "directory_image_path".
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.database.DataCleaner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileReader;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class DirectoryActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // The screen reads its sub-category lists from the "meta_data" preference, so it is filled
        // from the same app.json the stub server serves before any test opens the screen.
        try (FileReader app = new FileReader("stubs/server/data/app.json")) {
            AppUtils.setStringPref(context, "meta_data",
                    JsonParser.parseReader(app).getAsJsonObject().get("meta_data").toString());
        }
    }

    private DirectoryActivity open(String categoryPath) {
        Intent intent = new Intent();
        if (categoryPath != null) {
            intent.putExtra("category_path", categoryPath);
        }
        return Robolectric.buildActivity(DirectoryActivity.class, intent).setup().get();
    }

    private int cached(String categoryId) {
        // A fresh helper is opened and closed on every call, so each count reads what the screen
        // has written so far.
        DataCleaner cache = new DataCleaner(context);
        int count = cache.getImagePaths(categoryId).size();
        cache.close();
        return count;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list_directory);
    }

    private static String shown(RecyclerView list, int position) {
        // The RecyclerView creates no view holders until it is measured and laid out; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Each row's tag holds the image URL it shows, which the tests compare against the
        // server's image names.
        return (String) list.findViewHolderForAdapterPosition(position).itemView.getTag();
    }

    private static void waitForImages(Activity activity, String name) throws InterruptedException {
        // Waiting for the first row's name, not just any rows, tells a switch apart: after a
        // category click the old category's rows still count as items until the new ones replace
        // them.
        waitUntil(() -> list(activity).getAdapter().getItemCount() > 0
                && shown(list(activity), 0).contains(name));
    }

    @Test
    public void showsCategoryImagesSwitchesAndReturnsPick() throws Exception {
        DirectoryActivity activity = open("stickers_category");
        RecyclerView categories = activity.findViewById(R.id.list_directory_category);
        assertEquals(View.VISIBLE, categories.getVisibility());
        // "stickers_category" has two sub-categories, and the first one's images start with
        // "stickers_11_".
        assertEquals(2, categories.getAdapter().getItemCount());
        waitForImages(activity, "stickers_11_");
        assertEquals(4, list(activity).getAdapter().getItemCount());

        categories.measure(0, 0);
        categories.layout(0, 0, 1080, 200);
        TextView stars = (TextView) categories.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Stars", stars.getText().toString());
        stars.performClick();
        waitForImages(activity, "stickers_12_");

        String picked = shown(list(activity), 2);
        list(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(picked, shadowOf(activity).getResultIntent().getStringExtra("directory_image_path"));
        // The picked value is a full server URL under "images/", not a local file.
        assertTrue(picked.startsWith(server.getBaseUrl() + "images/stickers_12_"));
    }

    @Test
    public void cachedCategoryShowsWithoutServer() throws Exception {
        waitForImages(open("tattoos_category"), "tattoos_21_");
        assertEquals(4, cached("21"));
        // Once the server is stopped, the reopened screen can only get its four rows from the
        // cache written by the first visit.
        server.stop();

        // The upper-case path must lead to the same category as "tattoos_category".
        DirectoryActivity again = open("TATTOOS_CATEGORY");
        waitForImages(again, "tattoos_21_");
        assertEquals(4, list(again).getAdapter().getItemCount());
    }

    @Test
    public void failedRequestShowsNoOtherCategorysImages() throws Exception {
        DirectoryActivity activity = open("border_category");
        waitForImages(activity, "borders_41_");
        server.stop();

        RecyclerView categories = activity.findViewById(R.id.list_directory_category);
        categories.measure(0, 0);
        categories.layout(0, 0, 1080, 200);
        // The second sub-category has never been loaded, and its request now fails.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        TextView noData = activity.findViewById(R.id.txt_no_directory_data);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        // On failure the list is emptied rather than left showing the first sub-category's four
        // rows, and nothing is cached under "42".
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(0, cached("42"));
    }

    @Test
    public void addPhotoPicksCropsAndReturnsFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DirectoryActivity activity = open("background_category");
        File picture = CropActivityTest.devicePicture();

        activity.findViewById(R.id.img_add_phoho).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The picker's result carries a file URI for the device picture, which the screen turns
        // back into a path for CropActivity.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(393, crop.requestCode);
        assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("image_path"));
        // Handing back the crop result stands for a CropActivity run, so no real crop takes place
        // here.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", "/data/cropped_1.png"));

        assertTrue(activity.isFinishing());
        assertEquals("file:////data/cropped_1.png", shadowOf(activity).getResultIntent().getStringExtra("directory_image_path"));
    }

    @Test
    public void missingOrUnknownCategoryPathCloses() {
        // Both a missing extra and a category path the screen has no list for make it finish
        // during setup.
        assertTrue(open(null).isFinishing());
        assertTrue(open("fonts_category").isFinishing());
    }
}
