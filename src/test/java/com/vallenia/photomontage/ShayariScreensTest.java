/*
 * Drives the shayari category, list, favourites and detail screens under Robolectric against
 * StubServerRule. It clicks views and scrolls RecyclerViews, then checks started intents, results,
 * the clipboard, rows stored through DataCleaner, and analytics events. A flow across screens is
 * followed by building each next activity from the intent the previous one started. Results travel
 * back by hand through receiveResult, because separately built activities are not linked. Storage
 * permissions are granted and the static analytics event list is cleared before every test.
 */
package com.vallenia.photomontage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ShayariData;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.StubServerRule;

/** The shayari screens, driven as a user would, against the stub server (category 1: 26 rows, 3: 7 rows). */
@RunWith(RobolectricTestRunner.class)
public class ShayariScreensTest {
    /**
     * This is the application object, which is why it can be cast to MyApplication to seed the
     * detail screen's list.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh stub server runs for each test. One test stops it partway through to make the next
     * page fail.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // Permissions are granted for every test so that row actions go ahead.
        // rowActionsOnlyAskForStorageWithoutIt revokes them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // FirebaseAnalytics.events is static and would otherwise build up across tests, which
        // would throw off the LEVEL_END count.
        FirebaseAnalytics.events.clear();
    }

    /**
     * extras alternate key and value. Booleans and ints are put as primitives so that
     * getBooleanExtra and getIntExtra find them, and anything else is cast to String. For example
     * ("category_id", "3", "is_select", true) gives one string extra and one boolean extra. An odd
     * count fails at extras[i + 1].
     */
    private static Intent intent(Class<?> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Boolean) intent.putExtra((String) extras[i], (boolean) value);
            else if (value instanceof Integer) intent.putExtra((String) extras[i], (int) value);
            else intent.putExtra((String) extras[i], (String) value);
        }
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Object... extras) {
        return open(screen, intent(screen, extras));
    }

    /**
     * This overload opens exactly the intent another screen started, so its extras reach the new
     * activity unchanged.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * RecyclerView creates and binds row views only during a layout pass. Without this fixed 480
     * by 800 pass, no view holders would exist to find or click.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static RecyclerView list(Activity activity) {
        // Only the category screen uses a different list id; the list and favourites screens share
        // list_shayari.
        return activity.findViewById(activity instanceof ShayariCategoryActivity ? R.id.list_shayari_category : R.id.list_shayari);
    }

    private static int rows(Activity activity) {
        // This counts adapter items, not laid-out views, so rows outside the 800-pixel viewport
        // are included.
        return list(activity).getAdapter().getItemCount();
    }

    /** The view with that id in the row at that position, scrolled into sight. */
    private static <V extends View> V row(Activity activity, int position, int id) {
        RecyclerView list = list(activity);
        // The list scrolls first and then lays out, so the row at that position is bound. A
        // position outside the list makes findViewHolderForAdapterPosition return null and this
        // throws.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void scrollToEnd(Activity activity) {
        // Bringing the last row into view during layout is what makes the list load its next page.
        // The paging tests rely on this.
        list(activity).scrollToPosition(rows(activity) - 1);
        layout(list(activity));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test checks its
        // effects.
        shadowOf(getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // This throws if no activity was started. Tests that expect none call
        // getNextStartedActivityForResult directly and assert null.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static String plain(String html) {
        // Converts stored HTML titles into the text the screens show and return. For example,
        // "<b>One</b>" becomes "One".
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    private static ShayariData shayari(String id, String title) {
        ShayariData data = new ShayariData();
        data.story_id = id;
        data.title = title;
        return data;
    }

    /**
     * The shadow package manager only knows about packages added here. A share button for an app
     * that was never installed only shows a toast.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static String textOf(Dialog dialog) {
        // The text is read from the dialog's standard android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void categoriesFromMetaDataOpenTheirListAndTheFavourites() {
        // The category screen reads its rows from the meta_data preference. Row 1 is "Friendship",
        // whose id "2" must be passed on as category_id.
        AppUtils.setStringPref(context, "meta_data", "{\"shayari_sub_category\":[{\"id\":\"1\",\"name\":\"Love\"},{\"id\":\"2\",\"name\":\"Friendship\"}]}");
        ShayariCategoryActivity categories = open(ShayariCategoryActivity.class, "is_select", true);
        assertEquals(2, rows(categories));
        assertEquals(View.GONE, categories.findViewById(R.id.txt_no_shayari_category).getVisibility());

        TextView cell = row(categories, 1, R.id.txt_category_name);
        assertEquals("Friendship", cell.getText().toString());
        cell.performClick();
        Intent opened = next(categories);
        assertEquals(ShayariListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("category_id"));
        assertTrue(opened.getBooleanExtra("is_select", false));

        click(categories, R.id.img_favorites);
        Intent favourites = next(categories);
        assertEquals(ShayariListFavouriteActivity.class.getName(), favourites.getComponent().getClassName());
        // The favourites screen is opened with the category id "-999" rather than a real category,
        // and select mode is carried over.
        assertEquals("-999", favourites.getStringExtra("category_id"));
        assertTrue(favourites.getBooleanExtra("is_select", false));
    }

    @Test
    public void listPagesByTwentyCachesTheRowsAndShowsThemOffline() throws Exception {
        ShayariListActivity list = open(ShayariListActivity.class, "category_id", "1");
        // The first page holds 20 of category 1's 26 rows and still reports more. Scrolling to the
        // end fetches the other 6, after which hasMore is false and another scroll adds nothing.
        waitUntil(() -> rows(list) == 20 && list.getHasMore());
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 26);
        assertFalse(list.getHasMore());
        scrollToEnd(list);
        assertEquals(26, rows(list));
        // Every fetched row was cached, so all 26 are in the database.
        assertEquals(26, new DataCleaner(context).getShayaris("1").size());

        // Setting the active network to null makes the device count as offline for the rest of the
        // test.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShayariListActivity offline = open(ShayariListActivity.class, "category_id", "1");
        // Offline, the screen fills from the 26 cached rows but still reports more. Scrolling to
        // the end then shows the no-connection dialog instead of fetching, and the row count stays
        // at 26.
        waitUntil(() -> rows(offline) == 26 && offline.getHasMore());
        scrollToEnd(offline);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(context.getString(R.string.msg_connection_not_available), textOf(alert));
        assertEquals(26, rows(offline));
    }

    @Test
    public void favouritesToggledInTheDetailAreExactlyTheFavouritesList() throws Exception {
        ShayariListActivity list = open(ShayariListActivity.class, "category_id", "3");
        waitUntil(() -> rows(list) == 7);
        ArrayList<String> picked = new ArrayList<>();
        // Rows 1 and 2 are opened in turn, each in its own detail screen built from the started
        // intent. Toggling the favourite there sets RESULT_OK.
        for (int position : new int[]{1, 2}) {
            TextView text = row(list, position, R.id.txt_my_shayari);
            picked.add(text.getText().toString());
            text.performClick();
            // The detail screen is built from the intent the list started, so it shows the row
            // that was clicked.
            ShayariActivity detail = open(ShayariActivity.class, next(list));
            click(detail, R.id.img_favourite);
            assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        }

        click(list, R.id.img_favorites);
        // Following the favourites button's intent gives a screen that loads from the database. It
        // must show exactly the two toggled rows, in the order they were picked.
        ShayariListFavouriteActivity favourites = open(ShayariListFavouriteActivity.class, next(list));
        waitUntil(() -> rows(favourites) == 2);
        assertEquals(picked.get(0), ((TextView) row(favourites, 0, R.id.txt_my_shayari)).getText().toString());
        assertEquals(picked.get(1), ((TextView) row(favourites, 1, R.id.txt_my_shayari)).getText().toString());

        row(favourites, 0, R.id.txt_my_shayari).performClick();
        Intent detailIntent = next(favourites);
        ShayariActivity detail = open(ShayariActivity.class, detailIntent);
        click(detail, R.id.img_favourite);
        // The detail's result is delivered by hand. Receiving it is what makes the favourites
        // screen reload, here dropping to one row.
        shadowOf(favourites).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitUntil(() -> rows(favourites) == 1);
        assertEquals(picked.get(1), ((TextView) row(favourites, 0, R.id.txt_my_shayari)).getText().toString());
        assertEquals(1, new DataCleaner(context).getFavouriteShayaris().size());

        // Copying converts the title through the empty-list view; removing the last favourite shows its own message again.
        row(favourites, 0, R.id.img_copy_to_clipboard).performClick();
        // The clipboard holds the remaining favourite's text, the second pick.
        assertEquals(picked.get(1), context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        row(favourites, 0, R.id.txt_my_shayari).performClick();
        Intent lastIntent = next(favourites);
        ShayariActivity last = open(ShayariActivity.class, lastIntent);
        click(last, R.id.img_favourite);
        // Removing the last favourite also has to reach the screen as a result before it reloads
        // to an empty list.
        shadowOf(favourites).receiveResult(lastIntent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        TextView empty = favourites.findViewById(R.id.txt_no_shayari);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(favourites));
        // The empty view shows the favourites-specific message rather than a general no-data text.
        assertEquals(context.getString(R.string.no_favourite_data), empty.getText().toString());
    }

    @Test
    public void detailBrowsesCopiesSharesAndTogglesTheFavourite() {
        ArrayList<ShayariData> shayaris = new ArrayList<>();
        // The first title is HTML, so the screen must show it as plain "One".
        shayaris.add(shayari("1", "<b>One</b>"));
        shayaris.add(shayari("2", "Two"));
        shayaris.add(shayari("3", "Three"));
        ((MyApplication) context).setShayariList(shayaris);
        ShayariActivity detail = open(ShayariActivity.class, "status_position", 1);
        TextView text = detail.findViewById(R.id.txt_shayari);
        // status_position 1 opens on the second entry, "Two".
        assertEquals("Two", text.getText().toString());
        click(detail, R.id.img_left_arrow);
        click(detail, R.id.img_left_arrow);
        // Two left clicks from index 1 end on index 2, "Three".
        assertEquals("Three", text.getText().toString());
        click(detail, R.id.img_right_arrow);
        assertEquals("Two", text.getText().toString());
        click(detail, R.id.img_right_arrow);
        click(detail, R.id.img_right_arrow);
        // The right arrow steps back one entry and stops at the first. From index 2, one click
        // gives 1 ("Two"), and two more stay on 0 ("One").
        assertEquals("One", text.getText().toString());

        click(detail, R.id.img_copy_to_clipboard);
        assertEquals("One", context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // Shared text is the plain title, a newline, " From : " and the store link, for example
        // "One\n From : " followed by AppShareHelper.storeLink.
        String shared = "One\n From : " + AppShareHelper.storeLink;
        int[] buttons = {R.id.img_share_what_app, R.id.img_share_instagram, R.id.img_share_facebook};
        String[] apps = {"com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        for (int i = 0; i < apps.length; i++) {
            // Each app is installed just before its button is clicked. Otherwise the click would
            // only toast, as the install-prompt test shows.
            install(apps[i]);
            click(detail, buttons[i]);
            Intent sent = next(detail);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i], sent.getPackage());
            assertEquals(shared, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
        click(detail, R.id.img_share);
        Intent chooser = next(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The generic share button wraps the same text in a chooser, so the text is read from the
        // inner EXTRA_INTENT.
        assertEquals(shared, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        ImageView favourite = detail.findViewById(R.id.img_favourite);
        click(detail, R.id.img_favourite);
        assertTrue(new DataCleaner(context).isFavourite(shayaris.get(0)));
        // The favourite icon switches between two selector drawables, and the database state
        // follows every toggle.
        assertEquals(R.drawable.image_ideas_favourites_active_selector, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        click(detail, R.id.img_favourite);
        assertFalse(new DataCleaner(context).isFavourite(shayaris.get(0)));
        assertEquals(R.drawable.image_ideas_favourites_selector, shadowOf(favourite.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void selectModeReturnsThePickedTextFromListFavouritesAndDetail() throws Exception {
        // In select mode a row click finishes the screen instead of opening the detail. The row's
        // text is returned as the shayari_path extra.
        ShayariListActivity list = open(ShayariListActivity.class, "category_id", "3", "is_select", true);
        waitUntil(() -> rows(list) == 7);
        TextView first = row(list, 0, R.id.txt_my_shayari);
        first.performClick();
        assertTrue(list.isFinishing());
        assertEquals(first.getText().toString(), shadowOf(list).getResultIntent().getStringExtra("shayari_path"));

        // Entry 4 of the cached category 3 rows is made a favourite directly in the database, so
        // no UI step is involved.
        ShayariData favourite = new DataCleaner(context).getShayaris("3").get(4);
        new DataCleaner(context).addFavourite(favourite);
        ShayariListFavouriteActivity picking = open(ShayariListFavouriteActivity.class, "category_id", "-999", "is_select", true);
        waitUntil(() -> rows(picking) == 1);
        row(picking, 0, R.id.txt_my_shayari).performClick();
        assertTrue(picking.isFinishing());
        // The returned text is the favourite's title converted from HTML, the same way the plain
        // helper does it.
        assertEquals(plain(favourite.title), shadowOf(picking).getResultIntent().getStringExtra("shayari_path"));

        ShayariListFavouriteActivity browsing = open(ShayariListFavouriteActivity.class, "category_id", "-999");
        waitUntil(() -> rows(browsing) == 1);
        row(browsing, 0, R.id.txt_my_shayari).performClick();
        Intent detailIntent = next(browsing);
        ShayariActivity detail = open(ShayariActivity.class, detailIntent);
        // Edit sets the detail's result to the plain title. Passing that result back makes the
        // browsing favourites screen finish with the same text.
        click(detail, R.id.img_edit_shayari);
        assertEquals(plain(favourite.title), shadowOf(detail).getResultIntent().getStringExtra("shayari_path"));
        shadowOf(browsing).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(browsing.isFinishing());
        assertEquals(plain(favourite.title), shadowOf(browsing).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void aFailedPageAddsNoRowsAgain() throws Exception {
        ShayariListActivity list = open(ShayariListActivity.class, "category_id", "1");
        waitUntil(() -> rows(list) == 20 && list.getHasMore());
        // Stopping the server after the first page makes the second page's request fail.
        server.stop();
        scrollToEnd(list);
        // The second page's parse task has run, after the failure.
        waitUntil(() -> ShadowLog.getLogsForTag("ShayariListActivity").stream().filter(log -> log.msg.equals("onPostExecute:Call")).count() == 2);
        assertEquals(20, rows(list));
        // The failed page added no rows to either the screen or the cache, and paging stops.
        assertEquals(20, new DataCleaner(context).getShayaris("1").size());
        assertFalse(list.getHasMore());
    }

    @Test
    public void rowActionsOnlyAskForStorageWithoutIt() throws Exception {
        // With storage denied, tapping a row's share starts only one thing: an activity with
        // request code AppConstants.cancelCode. Nothing is shared.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShayariListActivity list = open(ShayariListActivity.class, "category_id", "3");
        waitUntil(() -> rows(list) == 7);
        row(list, 0, R.id.img_share).performClick();
        assertEquals(AppConstants.cancelCode, shadowOf(list).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void fromANotificationTheDetailShowsItsOwnShayariWithoutArrows() {
        ArrayList<ShayariData> shayaris = new ArrayList<>();
        shayaris.add(shayari("1", "One"));
        ((MyApplication) context).setShayariList(shayaris);
        // With notify_open set, the detail shows the shayari parsed from the shayari_data JSON
        // instead of the seeded list. The left arrow is hidden.
        ShayariActivity detail = open(ShayariActivity.class, "shayari_data", "{\"story_id\":\"9\",\"title\":\"Nine\"}", "notify_open", "notify_open");
        assertEquals("Nine", ((TextView) detail.findViewById(R.id.txt_shayari)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.img_left_arrow).getVisibility());
    }

    @Test
    public void sharingToAnAppThatIsNotInstalledAsksToInstallIt() {
        ArrayList<ShayariData> shayaris = new ArrayList<>();
        shayaris.add(shayari("1", "One"));
        ((MyApplication) context).setShayariList(shayaris);
        // No packages are installed in this test, so the WhatsApp button starts nothing and only
        // shows the install message.
        ShayariActivity detail = open(ShayariActivity.class);
        click(detail, R.id.img_share_what_app);
        assertNull(shadowOf(detail).getNextStartedActivityForResult());
        assertEquals(context.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailLogsLevelEndOnlyTheFirstTime() {
        // The detail is opened twice, yet LEVEL_END must be logged once. The first-time state
        // therefore outlives a single activity instance.
        open(ShayariActivity.class);
        open(ShayariActivity.class);
        int levelEnds = 0;
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.events) {
            if (FirebaseAnalytics.Event.LEVEL_END.equals(event.name)) levelEnds++;
        }
        assertEquals(1, levelEnds);
    }
}
