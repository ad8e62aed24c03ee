/*
 * Drives SplashActivity, the home screen, under Robolectric against the server that StubServerRule
 * starts for each test. Each test builds the screen with launch, or with openHome when it needs
 * the fetched app data. It then clicks views by id and reads from the activity's shadow what each
 * click started for a result. Answers go back through receiveResult to follow chains such as
 * picker, crop and editor. Steps share state through the app's preferences (read and written with
 * AppUtils), the DataCleaner store, ShadowDialog's latest dialog and the main looper's clock,
 * which tests advance with idle or idleFor so posted work runs before they check.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.MoreAppsStore;
import com.lornenex.oldage.faceswap.database.DataCleaner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import server.StubServerRule;

/** The home screen against the stub server: its data, its buttons and its rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Starts a fresh server before each test, points the app at it through the api.base.url system
     * property, and stops it afterwards.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // Both storage permissions are granted on the application shadow before any test builds an
        // activity, so every test runs with storage access already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Resets the RewardedVideoAd fill hook that
        // aWatchedVideoGrowsTheAdFreeTimeAndHoldsInterstitialsBack turns on; it is set through a
        // static call, and statics are not reset between Robolectric tests, so the next test would
        // otherwise start with filled loads.
        RewardedVideoAd.fillNextLoads(false);
    }

    /**
     * setup() runs create, start, resume and visible and returns at once, without waiting for the
     * network; tests that only need local preferences or buttons use this instead of openHome.
     */
    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The home screen once the server's app data has filled its more-apps strip. */
    static SplashActivity openHome() throws InterruptedException {
        SplashActivity home = launch();
        RecyclerView list = home.findViewById(R.id.list_more_apps);
        // The server's related apps give three rows, so a count of 3 means the fetch, the parse
        // and the adapter update have all finished; waitUntil fails the test if the count never
        // gets there.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // The extra 100 ms lets main-thread work posted after the adapter update run before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    /**
     * Returns null when the click started nothing for a result (the rate button only shows a
     * dialog). Each read takes the entry off the shadow's queue, so a second read returns the next
     * started activity.
     */
    private static ShadowActivity.IntentForResult tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Checks only the target class name and the request code that its result will come back with;
     * callers check the extras themselves.
     */
    private static void assertOpens(Class<?> screen, int requestCode, ShadowActivity.IntentForResult started) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    /**
     * AlertDialog puts its message in a TextView under android.R.id.message, both in the platform
     * and in the support library, so this works for every dialog these tests show.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, so callers
     * must first let the list fill and lay out, as openHome does.
     */
    private static View moreApp(SplashActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.list_more_apps);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void fetchesTheAppDataStoresItAndFillsTheHomeScreen() throws Exception {
        SplashActivity home = openHome();
        // The fetch must have saved a push token before anything else here can match it.
        String token = AppUtils.getStringPref(home, AppConstants.fcmTokenKey, "");
        assertFalse(token.isEmpty());
        // Key spellings such as last_responce_data must match the app's preference keys letter for
        // letter, or these reads fall back to their defaults and the asserts fail.
        JSONObject stored = new JSONObject(AppUtils.getStringPref(home, "last_responce_data", ""));
        assertEquals(token, stored.getString("token"));
        // The default "0" means never fetched, so any other value shows that a fetch time was
        // saved.
        assertNotEquals("0", AppUtils.getStringPref(home, "last_responce_update_date", "0"));
        // meta_data holds the category lists that the Text and Ideas buttons read at click time
        // (see aSingleCategoryOpensItsListDirectly).
        assertTrue(AppUtils.getStringPref(home, "meta_data", "").contains("shayari_sub_category"));
        assertEquals("Daily Quotes", ((TextView) moreApp(home, 0).findViewById(R.id.txt_app_name)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.list_more_apps).getVisibility());
        // Visible after a server fetch, but gone in aFreshCacheIsShownWithoutARequest, where no
        // meta_data was stored.
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_shayari_gallery).getVisibility());
    }

    @Test
    public void aFreshCacheIsShownWithoutARequest() {
        Context context = RuntimeEnvironment.getApplication();
        // The per-version flag is keyed as updateVersionPrefix plus the version name; it is set to
        // false so this launch is not handled as the first one of this version and takes the
        // cached path.
        AppUtils.setBooleanPref(context, AppConstants.updateVersionPrefix + AppUtils.getVersionName(context), false);
        AppUtils.setStringPref(context, AppConstants.fcmTokenKey, "cached-token");
        AppUtils.setStringPref(context, "last_responce_data", "{\"statuscode\":1,\"related\":[{\"package_name\":\"com.example.cached\",\"app_name\":\"Cached App\"}]}");
        // The fetch time is set two hours back, and the test expects the cache still to be fresh,
        // so the app's freshness window must be longer than two hours.
        AppUtils.setStringPref(context, "last_responce_update_date", "" + (System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)));
        // With the server stopped any request fails, so the single-row list can only come from the
        // cached response.
        server.stop();
        SplashActivity home = launch();
        // Three seconds of looper time give a request, if one were made, room to run and to change
        // things before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // An unchanged token shows that nothing replaced the cached one.
        assertEquals("cached-token", AppUtils.getStringPref(context, AppConstants.fcmTokenKey, ""));
        RecyclerView list = home.findViewById(R.id.list_more_apps);
        // The cached response lists one related app, against three from the server, so a count of
        // 1 proves the list was built from the cache.
        assertEquals(1, list.getAdapter().getItemCount());
        // No meta_data was cached, and the gallery button stays hidden without it.
        assertEquals(View.GONE, home.findViewById(R.id.img_shayari_gallery).getVisibility());
    }

    @Test
    public void offlineWithoutACacheShowsTheConnectionAlert() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection; the app also has
        // no cached response here, so it has nothing to show.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity home = launch();
        // The alert is expected once 100 ms of posted main-thread work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(home.getString(R.string.msg_connection_not_available), message(alert));
    }

    @Test
    public void aNewVersionWipesTheCachesOnceAndAgainAfterClearDataCountDays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds one image path under id 61, so a wipe shows up as an empty list.
        DataCleaner store = new DataCleaner(context);
        store.addImagePath("61", "/cached.png");
        // The first launch of this version, after a full fetch, wipes the store and stamps today
        // as last_user_update.
        openHome();
        assertTrue(store.getImagePaths("61").isEmpty());
        // Uses the same dd-MM-yyyy pattern that the app stores, so the two strings compare as
        // text.
        String today = AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy");
        assertEquals(today, AppUtils.getStringPref(context, "last_user_update", ""));

        store.addImagePath("61", "/cached.png");
        // A second launch in the same version on the same day must leave the new entry alone.
        launch();
        assertEquals(1, store.getImagePaths("61").size());

        // the server's clear_data_count is 7
        AppUtils.setStringPref(context, "last_user_update", AppUtils.formatDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8), "dd-MM-yyyy"));
        // Eight days back is more than the seven in clear_data_count, so this launch wipes again
        // and stamps today. Nothing waits for the network here, so the count must already be known
        // at setup.
        launch();
        assertTrue(store.getImagePaths("61").isEmpty());
        assertEquals(today, AppUtils.getStringPref(context, "last_user_update", ""));
    }

    @Test
    public void textOpensTheShayariCategoriesAndAReturnedShayariOpensTheEditor() throws Exception {
        SplashActivity home = openHome();
        // With the server's meta data loaded, Text opens the category screen under request code
        // 888.
        ShadowActivity.IntentForResult categories = tap(home, R.id.img_text);
        assertOpens(ShayariCategoryActivity.class, 888, categories);
        // The default of true makes the assert fail when the is_select extra is missing, not only
        // when it is true.
        assertFalse(categories.intent.getBooleanExtra("is_select", true));
        // A result under 888 that carries shayari_path is forwarded to the editor under 9824, with
        // the same key and value.
        shadowOf(home).receiveResult(categories.intent, Activity.RESULT_OK, new Intent().putExtra("shayari_path", "Dil se"));
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertOpens(MainActivity.class, 9824, editor);
        assertEquals("Dil se", editor.intent.getStringExtra("shayari_path"));
    }

    @Test
    public void aSingleCategoryOpensItsListDirectly() {
        // No wait for the server: the buttons read meta_data from preferences at click time, so
        // overwriting it right after launch decides where they go.
        SplashActivity home = launch();
        // One entry in each list. Shayari entries carry their id as id and ideas entries carry it
        // as category_id, and each becomes the category_id extra.
        AppUtils.setStringPref(home, "meta_data", "{\"shayari_sub_category\":[{\"id\":\"7\"}],\"ideas_sub_category\":[{\"category_id\":\"9\"}]}");
        ShadowActivity.IntentForResult shayari = tap(home, R.id.img_text);
        assertOpens(ShayariListActivity.class, 888, shayari);
        assertEquals("7", shayari.intent.getStringExtra("category_id"));
        ShadowActivity.IntentForResult ideas = tap(home, R.id.img_my_ideas);
        // Ideas use AppConstants.dialogCode whether they open the list or the category screen
        // (compare shayariGalleryAndIdeasReturnImagesThatOpenTheEditor).
        assertOpens(IdeasListActivity.class, AppConstants.dialogCode, ideas);
        assertEquals("9", ideas.intent.getStringExtra("category_id"));
    }

    @Test
    public void aPickedPictureGoesThroughCropToTheEditor() throws Exception {
        SplashActivity home = launch();
        ShadowActivity.IntentForResult picker = tap(home, R.id.img_gallery);
        // 292 is the picker's request code; the chosen picture comes back through it.
        assertEquals(292, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // A file URI for a file that is never created, to reach the not-found branch.
        File missing = new File(home.getCacheDir(), "missing.jpg");
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        assertEquals(home.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // A missing file only gives the toast; nothing is started.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        File picture = new File(home.getCacheDir(), "picture.jpg");
        // An empty file is enough, since reaching crop only needs the file to be on disk.
        assertTrue(picture.createNewFile());
        picker = tap(home, R.id.img_gallery);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertOpens(CropActivity.class, 393, crop);
        // Crop gets the absolute file path taken from the URI, not the URI itself.
        assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("image_path"));
        // Crop's image_path is handed on unchanged to the editor under the same key.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", "/cropped.jpg"));
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertOpens(MainActivity.class, 9824, editor);
        assertEquals("/cropped.jpg", editor.intent.getStringExtra("image_path"));
    }

    @Test
    public void shayariGalleryAndIdeasReturnImagesThatOpenTheEditor() throws Exception {
        SplashActivity home = openHome();
        ShadowActivity.IntentForResult directory = tap(home, R.id.img_shayari_gallery);
        assertOpens(DirectoryActivity.class, 315, directory);
        assertEquals("shayari_gallery_category", directory.intent.getStringExtra("category_path"));
        // The directory screen answers under directory_image_path, but the editor receives the
        // value as image_path.
        shadowOf(home).receiveResult(directory.intent, Activity.RESULT_OK, new Intent().putExtra("directory_image_path", "file:///sdcard/a.png"));
        // Only the forwarded path is checked here, not the editor's class or request code.
        assertEquals("file:///sdcard/a.png", shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("image_path"));

        ShadowActivity.IntentForResult ideas = tap(home, R.id.img_my_ideas);
        assertOpens(IdeasCategoryActivity.class, AppConstants.dialogCode, ideas);
        // A remote address on the test server; the editor must get it unchanged, as a URL.
        String idea = server.getBaseUrl() + "images/ideas_nature_19.png";
        shadowOf(home).receiveResult(ideas.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", idea));
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertOpens(MainActivity.class, 9824, editor);
        assertEquals(idea, editor.intent.getStringExtra("image_path"));
    }

    /**
     * Opens My Work, lets the tap's posted work run, then returns cancelled. One second of looper
     * time then lets any rating prompt that follows the return appear.
     */
    private static void returnFromAlbum(SplashActivity home) {
        ShadowActivity.IntentForResult album = tap(home, R.id.img_my_work);
        assertOpens(AlbumActivity.class, AppConstants.ALBUM_REQUEST, album);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void returnsFromTheAlbumPromptRatingFirstThenEveryThirdUntilRated() throws Exception {
        SplashActivity home = openHome();
        returnFromAlbum(home);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Negative puts the prompt off: the next two returns show nothing, and the third after it
        // prompts again.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        returnFromAlbum(home);
        returnFromAlbum(home);
        // assertSame proves that no newer dialog was shown.
        assertSame(first, ShadowDialog.getLatestDialog());
        returnFromAlbum(home);
        AlertDialog third = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(third != first && third.isShowing());

        // Positive marks the app as rated by storing -1 in rateus_count and opens its store page.
        third.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, AppUtils.getIntPref(home, "rateus_count", 0));
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), shadowOf(home).getNextStartedActivityForResult().intent.getData());
        // Three more returns would reach a prompt again if not for the -1, so the same dialog
        // still being the latest proves the prompts stopped.
        for (int i = 0; i < 3; i++) {
            returnFromAlbum(home);
        }
        assertSame(third, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateShareFeedbackAndPrivacyButtons() {
        SplashActivity home = launch();
        // Rate only shows a dialog and starts nothing, so tap returns null.
        assertNull(tap(home, R.id.img_rate));
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The app name fills the placeholder of the string resource.
        assertEquals(home.getString(R.string.msg_rate_us_desc, "Photo Montage"), message(rate));
        // Seeding 2 makes the reset visible: Negative from this button sets rateus_count to 0.
        // Reading with a default of -99 makes a missing key fail.
        AppUtils.setIntPref(home, "rateus_count", 2);
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppUtils.getIntPref(home, "rateus_count", -99));

        Intent chooser = tap(home, R.id.img_share).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must end with the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppShareHelper.storeLink));

        ShadowActivity.IntentForResult mail = tap(home, R.id.img_feedback);
        // Feedback, privacy and settings all use request code 108.
        assertEquals(108, mail.requestCode);
        assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
        // The first recipient must be the support address resource.
        assertEquals(home.getString(R.string.support_address), mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.intent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback for "));

        ShadowActivity.IntentForResult privacy = tap(home, R.id.txt_privacy_policy);
        assertOpens(WebViewActivity.class, 108, privacy);
        assertEquals(home.getString(R.string.privacy_policy_url), privacy.intent.getStringExtra("web_url"));
    }

    @Test
    public void settingsOpenTheSettingScreenAndItsActions() {
        SplashActivity home = launch();
        ShadowActivity.IntentForResult settings = tap(home, R.id.img_settings);
        assertOpens(SettingActivity.class, 108, settings);
        // Builds the settings screen from the same intent Home started, as the system would.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings.intent).setup().get();
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.txt_setting_version)).getText().toString());
        // tap works on any activity, so these actions are read from the settings screen's own
        // shadow.
        Intent web = tap(screen, R.id.txt_setting_privacy).intent;
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(screen.getString(R.string.privacy_policy_url), web.getStringExtra("web_url"));
        assertEquals(Uri.parse("market://details?id=" + screen.getPackageName()), tap(screen, R.id.txt_setting_rate).intent.getData());
        assertEquals(Intent.ACTION_CHOOSER, tap(screen, R.id.txt_setting_share).intent.getAction());
    }

    @Test
    public void aMoreAppsItemOpensItsStorePageOrLaunchesItWhenInstalled() throws Exception {
        SplashActivity home = openHome();
        String quotes = "com.example.stubapps.quotes";
        // The app is not installed yet, so the click opens its market page.
        moreApp(home, 0).performClick();
        assertEquals(Uri.parse("market://details?id=" + quotes), shadowOf(home).getNextStartedActivityForResult().intent.getData());

        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        PackageInfo installed = new PackageInfo();
        installed.packageName = quotes;
        packages.installPackage(installed);
        ComponentName main = new ComponentName(quotes, quotes + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the package with an activity that filters MAIN with LAUNCHER, the pair
        // PackageManager.getLaunchIntentForPackage looks for; the next click must then start that
        // activity instead of the store page.
        packages.addIntentFilterForActivity(main, launcher);
        moreApp(home, 0).performClick();
        assertEquals(main, shadowOf(home).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void theVideoButtonOffersAdFreeMinutesAndSaysWhenThereIsNoVideo() throws Exception {
        SplashActivity home = openHome();
        View video = home.findViewById(R.id.img_video_ads);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no video watched yet, the offer is 10 minutes.
        assertTrue(message(offer).contains("10 minutes"));
        // The fill hook is off, so the load finds no video: a toast says so and the button hides.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.msg_no_video_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void aWatchedVideoGrowsTheAdFreeTimeAndHoldsInterstitialsBack() throws Exception {
        SplashActivity home = openHome();
        // True before any video has been watched.
        assertTrue(MoreAppsStore.canAdRewardVideoImpressionsInterval(home));
        // From here on loads fill, so accepting the offer plays a video and grants the reward;
        // tearDown turns the hook off again.
        RewardedVideoAd.fillNextLoads(true);
        View video = home.findViewById(R.id.img_video_ads);
        video.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 600000 ms is the 10 offered minutes: 10 × 60 × 1000.
        assertEquals(600000L, AppUtils.getLongPref(home, "rewarded_video_ad_impressions_interval_temp", 0L));
        // Once a reward is stored, the same check turns false, which holds interstitials back.
        assertFalse(MoreAppsStore.canAdRewardVideoImpressionsInterval(home));
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        // One watched video raises the next offer from 10 to 20 minutes.
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("20 minutes"));
    }
}
