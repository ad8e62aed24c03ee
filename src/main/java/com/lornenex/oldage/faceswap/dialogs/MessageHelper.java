/*
 * Shows toasts and a single alert dialog held in a static field. showAlert first closes any alert
 * still held, so at most one alert opened through this class is showing at a time. dismissMessage
 * closes the alert and forgets it.
 */
package com.lornenex.oldage.faceswap.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lornenex.oldage.faceswap.R;

/**
 * The app's messages: a toast, and one alert whose network form offers the network settings.
 */
public class MessageHelper {
    /** The request code of the network settings screen the alert opens. */
    public static final int SETTINGS_REQUEST = 222;
    /**
     * The alert shown last; null after dismissMessage.
     */
    private static AlertDialog alertDialog;

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * With offerSettings, the alert's positive button opens the network settings for request 222,
     * which the screen answers by loading again; otherwise it only closes.
     */
    public static void showAlert(final Activity activity, String title, String message, boolean offerSettings) {
        // Closing the previous alert first keeps alerts from stacking up when errors repeat.
        dismissMessage(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        if (offerSettings) {
            // A null listener makes a button only close the dialog.
            builder.setPositiveButton(R.string.btn_settings, (dialog, which) ->
                    activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), SETTINGS_REQUEST));
            builder.setNegativeButton(R.string.btn_cancel, null);
        } else {
            builder.setPositiveButton(R.string.btn_ok, null);
        }
        alertDialog = builder.show();
    }

    public static void showPermissionDeniedMessage(Activity activity) {
        showMessage(activity, activity.getString(R.string.msg_permission_denied));
    }

    public static void dismissMessage(Activity activity) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Cleared even when the dialog is already hidden, so the static field no longer refers to
        // the dialog or its activity.
        alertDialog = null;
    }
}
