/*
 * Builds the server URLs and request parameters for app data, paged shayari and idea lists,
 * directory listings and images. Every URL is the base URL with a path appended to it. Both list
 * requests share getPageParams, which sends the package name, the category, the offset and a fixed
 * limit.
 */
package com.lornenex.oldage.faceswap.api;

import android.content.Context;

import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppUtils;

/**
 * The server's addresses and the parameters of each request. The server is the system property
 * "api.base.url" (the stub server on loopback by default). Pages are 20 items long.
 */
public class ApiRequests {

    private static final int PAGE_SIZE = 20;

    public static String getBaseUrl() {
        // The default ends in '/' and the paths below are appended with no separator, so a value
        // set through the property must also end in '/'.
        return System.getProperty("api.base.url", "http://127.0.0.1:8089/");
    }

    /**
     * The app-data request: this app's package name, the stored FCM token and the version name.
     */
    public static RequestParams buildRequestParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        // When no token is stored, the request sends an empty string.
        params.put("token", AppUtils.getStringPref(context, AppConstants.fcmTokenKey, ""));
        params.put("version", AppUtils.getVersionName(context));
        return params;
    }

    public static String getShayariListUrl() {
        return getBaseUrl() + "shayari_list";
    }

    public static RequestParams getShayariListParams(Context context, String categoryId, String offset) {
        // Takes the same parameters as getIdeasParams; only the URL tells the two requests apart.
        return getPageParams(context, categoryId, offset);
    }

    public static String getIdeasUrl() {
        return getBaseUrl() + "ideas_list";
    }

    public static RequestParams getIdeasParams(Context context, String categoryId, String offset) {
        return getPageParams(context, categoryId, offset);
    }

    public static String getDirectoryUrl() {
        return getBaseUrl() + "directory";
    }

    /**
     * id is a directory category's dir_path followed by its category_id.
     */
    public static RequestParams getDirectoryParams(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return params;
    }

    /**
     * The full-size image; an idea's name is its file name on the server.
     */
    public static String getImageUrl(ImageData imageData) {
        return getBaseUrl() + "images/" + imageData.name;
    }

    /**
     * The image scaled by the server to the given height.
     */
    public static String getResizedImageUrl(ImageData imageData, int size) {
        // Example: an image named a.jpg with size 200 gives the base URL followed by
        // images/a.jpg?height=200.
        return getImageUrl(imageData) + "?height=" + size;
    }

    private static RequestParams getPageParams(Context context, String categoryId, String offset) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("category_id", categoryId);
        // The offset is sent as the caller's string, and the limit asks for PAGE_SIZE items from
        // that point.
        params.put("offset", offset);
        params.put("limit", String.valueOf(PAGE_SIZE));
        return params;
    }
}
