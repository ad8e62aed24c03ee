/*
 * Keeps the app's SQLite cache in four tables, all created on first open: shayari and idea images
 * keyed by category, favourites keyed by story_id, and directory image paths keyed by category.
 * Every write goes through insertWithOnConflict, so a repeated key never adds a second row, and
 * every read sorts by rowid. Shayari reads and writes share readShayari and shayariValues, which
 * fix the column order the SELECTs rely on.
 */
package com.lornenex.oldage.faceswap.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;

import java.util.ArrayList;

/**
 * The app's local store: shayari rows cached by category, the user's favourite shayari (by
 * story_id), idea images cached by category and directory image paths by category. Rows come back
 * in the order they were stored.
 */
public class DataCleaner extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "app_data.db";
    private static final int DATABASE_VERSION = 1;

    public DataCleaner(Context context) {
        // Using the application context keeps the helper from holding on to an activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE pairs are what the conflict modes below act on; a row with a null in its pair
        // never conflicts, because SQLite treats nulls as distinct.
        db.execSQL("CREATE TABLE shayari (category_id TEXT, story_id TEXT, title TEXT, description TEXT, short_description TEXT, image TEXT, UNIQUE (category_id, story_id))");
        db.execSQL("CREATE TABLE favourite (story_id TEXT PRIMARY KEY, title TEXT, description TEXT, short_description TEXT, image TEXT, shayari_category TEXT)");
        db.execSQL("CREATE TABLE ideas_image (category_id TEXT, id TEXT, name TEXT, UNIQUE (category_id, id))");
        db.execSQL("CREATE TABLE directory_image (category_id TEXT, path TEXT, UNIQUE (category_id, path))");
    }

    /**
     * Does nothing, so raising DATABASE_VERSION alone leaves the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- shayari ----

    public ArrayList<ShayariData> getShayaris(String categoryId) {
        ArrayList<ShayariData> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT story_id, title, description, short_description, image FROM shayari WHERE category_id = ? ORDER BY rowid", new String[]{categoryId})) {
            while (cursor.moveToNext()) {
                ShayariData shayari = readShayari(cursor);
                // The table stores category_id, not shayari_category, so the requested category is
                // copied in; is_favourite is not set here and has to come from isFavourite.
                shayari.shayari_category = categoryId;
                list.add(shayari);
            }
        }
        return list;
    }

    /** A page fetched again replaces its earlier copy, so a category holds each story once. */
    public void addShayari(ShayariData shayari, String categoryId) {
        ContentValues values = shayariValues(shayari);
        values.put("category_id", categoryId);
        // REPLACE deletes the old row and inserts a new one with a new rowid, so a story fetched
        // again moves to the end of its category's list.
        getWritableDatabase().insertWithOnConflict("shayari", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- favourites ----

    public boolean isFavourite(ShayariData shayari) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM favourite WHERE story_id = ?", new String[]{shayari.story_id})) {
            // True when a row matches; story_id is the primary key, so at most one row can match.
            return cursor.moveToFirst();
        }
    }

    /** The whole row is kept, so the favourites list shows it even when no category holds it any more. */
    public void addFavourite(ShayariData shayari) {
        ContentValues values = shayariValues(shayari);
        values.put("shayari_category", shayari.shayari_category);
        // Adding a story that is already a favourite replaces its row, which also moves it to the
        // end of getFavouriteShayaris.
        getWritableDatabase().insertWithOnConflict("favourite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavourite(ShayariData shayari) {
        // Removing a story that is not in the table deletes nothing and does not fail.
        getWritableDatabase().delete("favourite", "story_id = ?", new String[]{shayari.story_id});
    }

    public ArrayList<ShayariData> getFavouriteShayaris() {
        ArrayList<ShayariData> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT story_id, title, description, short_description, image, shayari_category FROM favourite ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                ShayariData shayari = readShayari(cursor);
                // Column 5 is shayari_category, which comes after the five columns readShayari
                // reads.
                shayari.shayari_category = cursor.getString(5);
                // Every row in this table is a favourite, so the flag is set without a lookup.
                shayari.is_favourite = true;
                list.add(shayari);
            }
        }
        return list;
    }

    // ---- idea images ----

    public ArrayList<ImageData> getImages(String categoryId) {
        ArrayList<ImageData> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name FROM ideas_image WHERE category_id = ? ORDER BY rowid", new String[]{categoryId})) {
            while (cursor.moveToNext()) {
                ImageData image = new ImageData();
                image.id = cursor.getString(0);
                image.name = cursor.getString(1);
                list.add(image);
            }
        }
        return list;
    }

    public void insertImage(ImageData image, String categoryId) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("id", image.id);
        values.put("name", image.name);
        // A clash on the same category and id replaces the row, which keeps the new name and moves
        // the image to the end.
        getWritableDatabase().insertWithOnConflict("ideas_image", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- directory images ----

    public ArrayList<String> getImagePaths(String categoryId) {
        ArrayList<String> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT path FROM directory_image WHERE category_id = ? ORDER BY rowid", new String[]{categoryId})) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        return list;
    }

    public void addImagePath(String categoryId, String path) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("path", path);
        // Unlike the other tables, IGNORE keeps the first row, so a path added again keeps its
        // place in the list.
        getWritableDatabase().insertWithOnConflict("directory_image", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The periodic wipe (on an upgrade and every clear_data_count days) empties the server caches
     * only. Favourites are the user's own choice and exist nowhere else (the favourites screen
     * reads only this table), so they are kept.
     */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("shayari", null, null);
        db.delete("ideas_image", null, null);
        db.delete("directory_image", null, null);
    }

    /**
     * Reads columns 0 to 4 by position, so every SELECT that uses it must list story_id, title,
     * description, short_description and image in that order.
     */
    private static ShayariData readShayari(Cursor cursor) {
        ShayariData shayari = new ShayariData();
        shayari.story_id = cursor.getString(0);
        shayari.title = cursor.getString(1);
        shayari.description = cursor.getString(2);
        shayari.short_description = cursor.getString(3);
        shayari.image = cursor.getString(4);
        return shayari;
    }

    private static ContentValues shayariValues(ShayariData shayari) {
        ContentValues values = new ContentValues();
        values.put("story_id", shayari.story_id);
        values.put("title", shayari.title);
        values.put("description", shayari.description);
        values.put("short_description", shayari.short_description);
        values.put("image", shayari.image);
        return values;
    }
}
