package com.lornenex.oldage.faceswap.al;

/**
 * Request codes and pref keys shared by the screens. The codes are distinct, fit in 16 bits and
 * differ from the literal codes the screens use (108, 222, 292, 311-317, 393, 444, 666, 777, 888,
 * 9824).
 */
public class AppConstants {
    public static final int requestCode = 1001;
    public static final int dialogCode = 1002;
    public static final int cancelCode = 1003;
    public static final int retryCode = 1004;
    public static final int syncCode = 1005;
    public static final int resultCode = 1006;
    public static final int deleteCode = 1007;
    public static final int uploadCode = 1008;
    public static final int notifyCode = 1009;
    public static final int loadCode = 1010;
    public static final int adCode = 1011;
    public static final int STORAGE_PERMISSION = 1012;

    public static final String fcmTokenKey = "fcm_token";
    public static final String updateVersionPrefix = "update_version_";
}
