/*
 * Initializes the image loader when the process starts and holds two lists, of ShayariData and of
 * ImageData, that one screen stores and a later one reads. Access is synchronized on the
 * application, and the getters return new lists, so a caller that changes its result leaves the
 * stored list as it was.
 */
package com.vallenia.photomontage;

import android.app.Application;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;

import java.util.ArrayList;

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

    private final ArrayList<ShayariData> shayariList = new ArrayList<>();

    /** Keeps a copy, so the caller may clear its own list afterwards. */
    public synchronized void setShayariList(ArrayList<ShayariData> list) {
        // Clearing comes first, so a null list empties the store before addAll throws.
        shayariList.clear();
        shayariList.addAll(list);
    }

    public synchronized ArrayList<ShayariData> getShayariList() {
        return new ArrayList<>(shayariList);
    }

    private final ArrayList<ImageData> imageList = new ArrayList<>();

    /** Keeps a copy of the ideas list, so the caller may clear its own list afterwards. */
    public synchronized void setImageList(ArrayList<ImageData> list) {
        imageList.clear();
        imageList.addAll(list);
    }

    public synchronized ArrayList<ImageData> getImageList() {
        return new ArrayList<>(imageList);
    }
}
