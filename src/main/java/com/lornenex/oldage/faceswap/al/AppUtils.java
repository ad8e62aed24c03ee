/*
 * Static helpers with no state of their own besides what is on disk. Every pref getter and setter
 * goes through one private preference file. The album helpers all build their paths from one
 * folder under the public Pictures directory. The date helpers use a new US-locale
 * SimpleDateFormat each time. For saving, getDownloadFolder creates the folder and saveBitmap
 * writes the file. saveBitmap does not scan, so gallery indexing is left to scanMediaFile, which
 * deleteFile also calls after removing a file.
 */
package com.lornenex.oldage.faceswap.al;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.media.MediaScannerConnection;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.android.objects.ImageData;
import com.loopj.android.http.AsyncHttpClient;
import com.lornenex.oldage.faceswap.utils.ActivityTracker;

import java.io.File;
import java.util.List;
import java.util.ArrayList;

/**
 * The app's helpers: its one preference file, the network check, installed apps and the typeface.
 */
public class AppUtils {
    /**
     * One file holds every key, so features must use distinct key names. Reading a key as a
     * different type from the one stored throws ClassCastException.
     */
    private static final String PREFS = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so the preferences hold on to no activity.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setIntPref(Context context, String key, int value) {
        // apply writes to disk in the background. A read straight after still sees the new value,
        // because the in-memory map is updated at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's text font, from assets/fonts.
     */
    public static Typeface getTypeface(Context context) {
        // A new manager on each call costs little, since loaded typefaces stay in FontManager's
        // static map. Only the first call reads the asset.
        FontManager fontManager = new FontManager(context.getResources());
        return fontManager.loadTypeface(fontManager.defaultFontName());
    }

    /**
     * "foreground" while one of this app's screens is resumed, else "background".
     */
    public static String getAppState(Context context) {
        Activity resumed = ActivityTracker.getResumedActivity();
        // A tracked activity that is finishing counts as background, so a screen on its way out
        // doesn't report foreground.
        return resumed != null && !resumed.isFinishing() ? "foreground" : "background";
    }

    /** Whole hours from one epoch-millisecond string to another. */
    public static long hoursBetween(String fromMillis, String toMillis) {
        // Both strings must be plain decimal longs, or parseLong throws NumberFormatException.
        // toHours truncates, so 5,399,999 ms gives 1, and a negative gap gives a negative count.
        return java.util.concurrent.TimeUnit.MILLISECONDS.toHours(Long.parseLong(toMillis) - Long.parseLong(fromMillis));
    }

    /** Whole days from one yyyy-MM-dd date to another; 0 when either can't be read. */
    public static int daysBetween(String fromDate, String toDate) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        // Both dates are read as UTC midnights, so a daylight-saving shift can't make a day 23
        // hours long and round it down.
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            // Negative when toDate comes first. parse ignores text after the date, so a longer
            // stamp that starts with yyyy-MM-dd still reads.
            return (int) java.util.concurrent.TimeUnit.MILLISECONDS.toDays(format.parse(toDate).getTime() - format.parse(fromDate).getTime());
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The date written in one pattern rewritten in another; the date as given when it can't be read. */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        try {
            // Parsing and formatting both use the default time zone, so a time of day in the input
            // comes out unchanged.
            return formatDate(new java.text.SimpleDateFormat(fromPattern, java.util.Locale.US).parse(date).getTime(), toPattern);
        } catch (java.text.ParseException e) {
            return date;
        }
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter is made on every call, since SimpleDateFormat is not thread-safe. The
        // default time zone applies.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(new java.util.Date(millis));
    }

    public static String getVersionName(Context context) {
        try {
            // Gives an empty string when the lookup fails, so callers can concatenate the result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The id the ad networks know this install by: its messaging token. */
    public static String getUserId(Context context) {
        // Empty until a token has been stored under fcmTokenKey.
        return getStringPref(context, AppConstants.fcmTokenKey, "");
    }

    /** Records that the server's app data has been applied at least once. */
    public static void setResponseParsed(boolean parsed, Context context) {
        setBooleanPref(context, "response_parsed", parsed);
    }

    /**
     * The one set-up of a new HTTP client: a 20 s timeout; with retry, a failed request is tried
     * once more after 1.5 s (the list pages), without it the caller falls back on its cache.
     */
    public static void setupHttpClient(Context context, AsyncHttpClient client, boolean retry) {
        client.setTimeout(20000);
        // setMaxRetriesAndTimeout takes the retry count and the pause before each retry; a count
        // of 0 turns retries off.
        client.setMaxRetriesAndTimeout(retry ? 1 : 0, 1500);
    }

    /** The album folder's name under Pictures: the editor's saves and the ideas downloads. */
    private static final String ALBUM_FOLDER = "Photo Montage";

    private static File albumFolder() {
        // Public Pictures, so other apps see these files and they outlive an uninstall.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_FOLDER);
    }

    /** The album's pictures (files with an extension), newest first, as absolute paths. */
    public static List<String> getAlbumPaths() {
        List<File> files = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list.
        File[] listed = albumFolder().listFiles();
        if (listed != null) {
            for (File file : listed) {
                // Only regular files with a dot after the first character: a name such as
                // .nomedia, or one with no dot, is left out.
                if (file.isFile() && file.getName().lastIndexOf('.') > 0) {
                    files.add(file);
                }
            }
        }
        // Comparing b before a puts the newest first. Files with equal times keep their listing
        // order, since the sort is stable.
        java.util.Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    public static boolean fileExists(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    /** Deletes the picture; the scan of the gone file drops its gallery entry. */
    public static void deleteFile(Context context, File file) {
        // The scan runs whether or not the delete succeeded.
        file.delete();
        scanMediaFile(context, file);
    }

    /** Has the gallery index the file. */
    public static void scanMediaFile(Context context, File file) {
        // Runs asynchronously. With no MIME type the scanner goes by the file extension, and with
        // no callback the end of the scan goes unreported.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** The album folder's path; with create, the folder is made when missing. */
    public static String getDownloadFolder(Context context, boolean create) {
        File folder = albumFolder();
        if (create) {
            // mkdirs returns false when the folder already exists. Its result is not needed, since
            // the path is returned either way.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** Where a downloaded idea is saved: "Face App Pro_<id>_<name>.jpg" in the album folder. */
    public static String getImagePath(ImageData imageData) {
        // Depends only on id and name, so the same idea always maps to the same file, which
        // isImageDownloaded can check for.
        return new File(albumFolder(), "Face App Pro_" + imageData.id + "_" + imageData.name + ".jpg").getAbsolutePath();
    }

    public static boolean isImageDownloaded(Context context, ImageData imageData) {
        // The context is unused; only a regular file at the path counts.
        return new File(getImagePath(imageData)).isFile();
    }

    /** The view as drawn, its foreground included; null while it has no size. */
    public static Bitmap captureLayout(View view) {
        // Bitmap.createBitmap throws on a zero dimension, so this check covers views that are not
        // laid out yet.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view's background and children into the bitmap at its current size.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap into the album folder as fileName.format ("png" gives a PNG, anything else
     * a JPEG of that quality) and returns the file's path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName, int quality, String format) {
        // An existing file with the same name is overwritten.
        File file = new File(getDownloadFolder(context, true), fileName + "." + format);
        // The PNG format ignores the quality value.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // Try-with-resources closes the stream on every path. A failed open also lands in the
            // catch, because FileNotFoundException is an IOException.
            return bitmap.compress(compressFormat, quality, out) ? file.getAbsolutePath() : null;
        } catch (java.io.IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    /** A small square bitmap filled with the colour: a plain background, or a plain fill for text. */
    public static Bitmap createColorBitmap(int color) {
        // 100 by 100 is enough for a flat colour, which scales up without visible change.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
