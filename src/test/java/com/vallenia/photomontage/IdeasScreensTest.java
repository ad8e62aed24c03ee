/*
 * Drives the ideas screens the way a user would, against the stub server rule. The category screen
 * opens a list for one category. The list pages through the server, caches pages in DataCleaner,
 * and opens a full view for one image. Both the list and the full view download into the album,
 * delete, and share through installed packages. The full view's edit hands an image URL back
 * through the list's result. Helpers scroll, lay out and idle the main looper after each action,
 * so the checks see the screen after its posted work has run.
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
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import server.StubServerRule;

/** The ideas screens, driven as a user would, against the stub server (category 1: 24 images, 3: 8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMediaScanner.class)
public class IdeasScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The recorded analytics events are cleared so each test counts only the events it causes
        // itself.
        FirebaseAnalytics.events.clear();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static IdeasListActivity openList(String categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdeasListActivity.class);
        // Passing null leaves the extra off, so the screen falls back to its default category.
        return open(IdeasListActivity.class, categoryId == null ? intent : intent.putExtra("category_id", categoryId));
    }

    private static void layout(View view) {
        // Exact 480x800 specs give every row a real size, which lets scrolling near the end start
        // loading the next page.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        // Idling after layout runs any work the layout posted, such as a page request set off by a
        // bound row.
        shadowOf(getMainLooper()).idle();
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static RecyclerView list(Activity activity) {
        // The category screen and the list screens keep their RecyclerView under different ids.
        return activity.findViewById(activity instanceof IdeasCategoryActivity ? R.id.list_ideas_category : R.id.list_ideas);
    }

    /** The view with that id in the row at that position, scrolled into sight. */
    private static <V extends View> V row(RecyclerView list, int position, int id) {
        // Scrolling first makes sure a holder exists for a position that is far down the list.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static int iconOf(ImageView button) {
        // The shadow records which drawable resource the button was last given, which shows
        // whether it offers download or delete.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static ImageData image(String id, String name) {
        ImageData image = new ImageData();
        image.id = id;
        image.name = name;
        return image;
    }

    private static File downloaded(String id, String name) {
        // The file the app writes when it saves an image with this id and name, so tests can check
        // it appears and disappears.
        return new File(AppUtils.getImagePath(image(id, name)));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A registered package is what lets the screens target that app with a share.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Waits for the share the screen starts and checks it carries the saved image to that app. */
    private static Intent sharedTo(Activity screen, String packageName) throws InterruptedException {
        // The image is saved before the share starts, so the started intent has to be waited for.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent sent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(packageName, sent.getPackage());
        assertEquals("image/jpg", sent.getType());
        assertNotNull(sent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        return sent;
    }

    private static void confirmDelete() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is the delete confirmation opened by the click just before.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void doubleTap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Two down-up pairs at the same point, 100 ms apart with each up 10 ms after its down,
        // fall well inside the platform's double-tap timeout.
        for (long at : new long[]{now, now + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The image loader has put a picture in the view (a cleared view keeps an empty drawable). */
    private static boolean shows(ImageView view) {
        // Intrinsic width is checked too, because a view cleared between images still holds a
        // drawable.
        return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0;
    }

    private static float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Only the horizontal scale is read; the zoom checks compare it against the fitted value.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void categoriesFromMetaDataOpenTheirList() {
        // Three sub-categories, so row 1 is "Nature" with id "2".
        AppUtils.setStringPref(context, "meta_data", "{\"ideas_sub_category\":[{\"category_id\":\"1\",\"category_name\":\"Flowers\"},{\"category_id\":\"2\",\"category_name\":\"Nature\"},{\"category_id\":\"3\",\"category_name\":\"City\"}]}");
        IdeasCategoryActivity categories = open(IdeasCategoryActivity.class, new Intent());
        assertEquals(3, rows(list(categories)));
        assertEquals(View.GONE, categories.findViewById(R.id.txt_no_ideas_category).getVisibility());

        TextView cell = row(list(categories), 1, R.id.txt_ideas_category_name);
        assertEquals("Nature", cell.getText().toString());
        click(cell);
        Intent opened = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals(IdeasListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("category_id"));
    }

    @Test
    public void withoutCategoriesTheCategoryScreenSaysSo() {
        // No "meta_data" preference is set in this test, so there are no categories to list.
        IdeasCategoryActivity categories = open(IdeasCategoryActivity.class, new Intent());
        assertEquals(0, rows(list(categories)));
        assertEquals(View.VISIBLE, categories.findViewById(R.id.txt_no_ideas_category).getVisibility());
    }

    @Test
    public void listPagesByTwentyUntilTheServerHasNoMoreAndCachesThem() throws Exception {
        IdeasListActivity list = openList("1");
        // The first page holds 20 of category 1's 24 images.
        waitUntil(() -> rows(list(list)) == 20 && list.isLoading());
        // Bringing row 19, the last loaded row, into view is what asks for the next page.
        row(list(list), 19, R.id.img_ideas);
        waitUntil(() -> rows(list(list)) == 24);
        // After the second page returns only 4 images, the flag is expected to be off.
        assertFalse(list.isLoading());
        assertEquals(24, new DataCleaner(context).getImages("1").size());

        // With no active network, the second list must be filled from the 24 cached images,
        // without the no-data text.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IdeasListActivity offline = openList("1");
        waitUntil(() -> rows(list(offline)) == 24);
        assertEquals(View.GONE, offline.findViewById(R.id.txt_no_ideas).getVisibility());
    }

    @Test
    public void withoutAnExtraTheListShowsTheServersDefaultCategory() throws Exception {
        // With no extra, the list uses the "category_id" preference, here category 3 with its 8
        // images.
        AppUtils.setStringPref(context, "category_id", "3");
        IdeasListActivity list = openList(null);
        waitUntil(() -> rows(list(list)) == 8);
    }

    @Test
    public void aFailedPageAddsNoRowsAgain() throws Exception {
        IdeasListActivity list = openList("1");
        waitUntil(() -> rows(list(list)) == 20 && list.isLoading());
        // Stopping the server after the first page makes the request for the second page fail.
        server.stop();
        row(list(list), 19, R.id.img_ideas);
        waitUntil(() -> !list.isLoading());
        // A failed page must not add rows a second time, in the list or in the cache.
        assertEquals(20, rows(list(list)));
        assertEquals(20, new DataCleaner(context).getImages("1").size());
        assertFalse(list.isLoading());
    }

    @Test
    public void rowsDownloadIntoTheAlbumDeleteAndShare() throws Exception {
        IdeasListActivity list = openList("3");
        waitUntil(() -> rows(list(list)) == 8);
        File first = downloaded("3001", "ideas_city_01.png");
        click(row(list(list), 0, R.id.img_download));
        // The download runs in the background and also sets RESULT_OK on the list, so both are
        // waited for.
        waitUntil(() -> first.isFile() && shadowOf(list).getResultCode() == Activity.RESULT_OK);
        assertEquals(context.getString(R.string.msg_downloaded_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.image_ideas_delete_image_selector, iconOf(row(list(list), 0, R.id.img_download)));
        AlbumActivity album = open(AlbumActivity.class, new Intent());
        // A fresh album screen lists the one downloaded file.
        waitUntil(() -> rows(album.findViewById(R.id.list_album)) == 1);

        // A second click on the same button now deletes, after the confirmation dialog.
        click(row(list(list), 0, R.id.img_download));
        confirmDelete();
        assertFalse(first.exists());
        assertEquals(R.drawable.image_ideas_download_selector, iconOf(row(list(list), 0, R.id.img_download)));

        install("com.whatsapp");
        click(row(list(list), 1, R.id.img_share_what_app));
        Intent whatsApp = sharedTo(list, "com.whatsapp");
        // This share puts the app's share message in EXTRA_TEXT, and sharing row 1 saves its image
        // (id 3002) first.
        assertEquals(AppShareHelper.getShareMessage(context), whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(downloaded("3002", "ideas_city_02.png").isFile());

        install("com.instagram.android");
        click(row(list(list), 1, R.id.img_share_instagram));
        sharedTo(list, "com.instagram.android");
        // For the second installed package, the share message goes to the clipboard instead of the
        // intent.
        assertEquals(AppShareHelper.getShareMessage(context), context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        ComponentName photos = new ComponentName("com.example.photos", "com.example.photos.Share");
        // A third app is registered with a SEND filter for image types and a label built from
        // HTML, so the generic share dialog lists it as the only match.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(photos).nonLocalizedLabel = Html.fromHtml("<b>Photos</b>", Html.FROM_HTML_MODE_LEGACY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(photos, filter);
        click(row(list(list), 1, R.id.img_share));
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps);
        assertEquals(1, rows(apps));
        click(row(apps, 0, R.id.app_item));
        sharedTo(list, "com.example.photos");
    }

    @Test
    public void fullViewBrowsesZoomsDownloadsSharesDeletesAndEdits() throws Exception {
        IdeasListActivity list = openList("3");
        waitUntil(() -> rows(list(list)) == 8);
        click(row(list(list), 6, R.id.img_ideas));
        // The list opens the full view for a result and passes the tapped row's position.
        Intent fullIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(6, fullIntent.getIntExtra("image_position", -1));
        IdeasActivity full = open(IdeasActivity.class, fullIntent);
        ImageView photo = full.findViewById(R.id.imgFullPhoto);
        waitUntil(() -> shows(photo));

        // The scale after loading is the fitted size that the zoom and reset checks compare
        // against.
        float fitted = scaleOf(photo);
        doubleTap(photo, 100, 100);
        // A double tap is expected to zoom well past the fitted size.
        waitUntil(() -> scaleOf(photo) > 1.7f * fitted);

        // The arrows end on the image with id 3008, the one the download below saves.
        click(full.findViewById(R.id.img_left_arrow));
        click(full.findViewById(R.id.img_left_arrow));
        click(full.findViewById(R.id.img_right_arrow));
        click(full.findViewById(R.id.img_left_arrow));
        waitUntil(() -> shows(photo));
        // Changing image resets the zoom, so the new picture shows at the fitted scale again.
        assertEquals(fitted, scaleOf(photo), 0.01f);

        ImageView download = full.findViewById(R.id.img_download);
        File last = downloaded("3008", "ideas_city_08.png");
        click(download);
        waitUntil(() -> last.isFile() && shadowOf(full).getResultCode() == Activity.RESULT_OK);
        assertEquals(R.drawable.image_ideas_delete_image_selector, iconOf(download));
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        install("com.whatsapp");
        click(full.findViewById(R.id.img_share_what_app));
        sharedTo(full, "com.whatsapp");
        click(download);
        confirmDelete();
        assertFalse(last.exists());
        assertEquals(R.drawable.image_ideas_download_selector, iconOf(download));

        // Edit finishes the full view with the image's server URL, not a local file path.
        click(full.findViewById(R.id.img_edit_image));
        assertTrue(full.isFinishing());
        String imagePath = server.getBaseUrl() + "images/ideas_city_08.png";
        assertEquals(imagePath, shadowOf(full).getResultIntent().getStringExtra("image_path"));
        // Handing the full view's result back to the list makes the list finish with the same
        // path.
        shadowOf(list).receiveResult(fullIntent, Activity.RESULT_OK, shadowOf(full).getResultIntent());
        assertTrue(list.isFinishing());
        assertEquals(imagePath, shadowOf(list).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void fullViewActionsOnlyAskForStorageWithoutIt() {
        // With storage denied, each full-view action asks for permission first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ArrayList<ImageData> images = new ArrayList<>();
        images.add(image("3001", "ideas_city_01.png"));
        ((MyApplication) context).setImageList(images);
        IdeasActivity full = open(IdeasActivity.class, new Intent());
        click(full.findViewById(R.id.img_edit_image));
        assertFalse(full.isFinishing());
        // The screen stays open, and the permission request carries AppConstants.cancelCode.
        assertEquals(AppConstants.cancelCode, shadowOf(full).getLastRequestedPermission().requestCode);
    }

    @Test
    public void fromANotificationTheFullViewEditsItsOwnImage() {
        ArrayList<ImageData> images = new ArrayList<>();
        images.add(image("3001", "ideas_city_01.png"));
        ((MyApplication) context).setImageList(images);
        // Opened from a notification, the full view uses the image in the "image_data" JSON (3002)
        // rather than the application's list (3001).
        IdeasActivity full = open(IdeasActivity.class, new Intent().putExtra("notify_open", "notify_open")
                .putExtra("image_data", "{\"id\":\"3002\",\"name\":\"ideas_city_02.png\"}"));
        click(full.findViewById(R.id.img_edit_image));
        assertEquals(server.getBaseUrl() + "images/ideas_city_02.png", shadowOf(full).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void fullViewLogsLevelEndOnlyTheFirstTime() {
        // Two full-view openings in the same test should together log only one LEVEL_END event.
        open(IdeasActivity.class, new Intent());
        open(IdeasActivity.class, new Intent());
        int levelEnds = 0;
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.events) {
            if (FirebaseAnalytics.Event.LEVEL_END.equals(event.name)) levelEnds++;
        }
        assertEquals(1, levelEnds);
    }
}
