/*
 * Configures the image loader singleton once. Later calls see isInited and return, so both the
 * application and individual screens can call this.
 */
package com.vallenia.photomontage;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what every screen uses: the image loader, configured once per process.
 */
public class AppInitializer {

    public static void initialize(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            return;
        }
        // These become the defaults for every displayImage call that has no options of its own:
        // memory and disk caching, with EXIF orientation applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Using the application context keeps the loader from holding on to an activity passed in.
        imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build());
    }
}
