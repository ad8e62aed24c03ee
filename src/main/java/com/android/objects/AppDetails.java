/*
 * A plain holder of a share target's package, label and icon. Its fields start null.
 */
package com.android.objects;

import android.graphics.drawable.Drawable;

/**
 * An app that takes a share, as the share dialogs list it. Filled in code, not from JSON.
 */
public class AppDetails {

    public String packagename;

    public String app_name;

    public Drawable drawable;

}
