/*
 * Compile-time constants, which the screens inline. The codes run from 1001 to 1012 in order.
 */
package com.lornenex.oldage.faceswap.al;

/**
 * Request codes and pref keys shared by the screens. The codes are distinct, fit in 16 bits and
 * differ from the literal codes the screens use (108, 292, 311-317, 393, 444, 666, 777, 888,
 * 9824).
 */
public class AppConstants {
    public static final int requestCode = 1001;
    public static final int dialogCode = 1002;
    public static final int cancelCode = 1003;
    public static final int retryCode = 1004;
    public static final int PICK_IMAGE_PERMISSION = 1005;
    public static final int ALBUM_REQUEST = 1006;
    public static final int SHAYARI_PERMISSION = 1007;
    public static final int IDEAS_PERMISSION = 1008;
    public static final int EDITOR_PERMISSION = 1009;
    public static final int DIRECTORY_PERMISSION = 1010;
    public static final int ALBUM_PERMISSION = 1011;
    public static final int STORAGE_PERMISSION = 1012;

    /**
     * Key under which the messaging token is stored. getUserId reads it and falls back to an empty
     * string.
     */
    public static final String fcmTokenKey = "fcm_token";
    /**
     * A prefix, not a full key: callers append their own suffix to it.
     */
    public static final String updateVersionPrefix = "update_version_";
}
