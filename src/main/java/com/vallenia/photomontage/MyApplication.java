package com.vallenia.photomontage;

import android.app.Application;

/**
 * The application: it sets up the app's services once and keeps the lists the screens hand on to
 * one another.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.initialize(this);
    }
}
