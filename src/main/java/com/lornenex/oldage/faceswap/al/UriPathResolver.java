/*
 * Resolves a picked picture's Uri to a file path by testing its scheme and authority in turn.
 * Where a query is needed, it reads the MediaStore DATA column and returns null when it finds
 * nothing.
 */
package com.lornenex.oldage.faceswap.al;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked picture's Uri (file://, a MediaStore content:// Uri or a media document) into
 * the file's path, or null when it has none.
 */
public class UriPathResolver {

    public static String getPathFromUri(Context context, Uri uri) {
        // Tested first, since a file Uri already holds its path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // This test must come before the plain content test, because media document Uris also use
        // the content scheme.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The document id is a type and an id joined by ':'; the last part is used as the _ID
            // in the MediaStore images table.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{split[split.length - 1]});
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    /**
     * Returns the DATA column of the first row, or null when the cursor is null or empty, or when
     * the query throws, which is logged.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
}
