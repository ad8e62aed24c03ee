/*
 * Static helpers that build intents for store pages, sharing and launching, and read two category
 * ids and the share caption. rateApp passes the app's own package to rateAppById. shareApp uses
 * getShareMessage, so shared text matches the caption on shared pictures.
 */
package com.lornenex.oldage.faceswap.al;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lornenex.oldage.faceswap.R;

/**
 * The app's store page, its publisher, and the share, rate and launch actions the screens offer.
 */
public class AppShareHelper {
    public static String publisherName = "Vallenia";
    /**
     * Read by getShareMessage. rateAppById builds its own link from the package name instead.
     */
    public static String storeLink = "https://play.google.com/store/apps/details?id=com.lornenex.oldage.faceswap";

    /** Opens the installed app of that package. */
    public static void launchApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher entry; nothing opens then.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /** Opens this app's store page. */
    public static void rateApp(Context context) {
        rateAppById(context, context.getPackageName());
    }

    /** Opens the store page of that package: the store app, else its web page. */
    public static void rateAppById(Context context, String packageName) {
        try {
            // The store app serves the market scheme. Without one, startActivity throws
            // ActivityNotFoundException and the web page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Offers this app's name and store link to the apps that share text. */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getShareMessage(context));
        // The chooser lists every app that accepts plain text and is titled with the app's name.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /** The default shayari category: the server's "shayari_category_id", kept in the prefs. */
    public static String getShayariCategoryId(Context context) {
        // Empty until the server value has been stored.
        return AppUtils.getStringPref(context, "shayari_category_id", "");
    }

    /** The caption that goes with a shared picture: the app's name and its store link. */
    public static String getShareMessage(Context context) {
        return context.getString(R.string.app_name) + "\n" + storeLink;
    }

    /** The height, in pixels, to ask the server to scale idea images to: the screen's height. */
    public static int getImageSize(Context context) {
        // Follows orientation: in landscape this is the shorter side.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The default ideas category: the server's "category_id", kept in the prefs. */
    public static String getCategoryId(Context context) {
        return AppUtils.getStringPref(context, "category_id", "");
    }
}
