/*
 * Replaces MediaScannerConnection.scanFile under Robolectric. Each path is reported to the
 * callback inside the call itself, before scanFile returns. The path is first registered on the
 * shadow ContentResolver under a content Uri, so code that opens that Uri reads the file from
 * disk.
 */
package com.vallenia.photomontage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

/**
 * The system's media scanner for the tests (Robolectric's never calls back): each path gets a
 * MediaStore content Uri that serves the file, handed to the callback. A path in a folder marked
 * with a .nomedia file is not indexed and gets null.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            // A .nomedia file beside the picture makes the path count as unindexed. The callback
            // then gets null, and no stream is registered for it.
            if (new File(new File(path).getParentFile(), ".nomedia").exists()) {
                if (callback != null) callback.onScanCompleted(path, null);
                continue;
            }
            // The Uri depends only on the path string, so scanning the same path again gives the
            // same Uri every time.
            Uri uri = Uri.parse("content://media/external/images/media/" + Math.abs(path.hashCode()));
            // The supplier opens a new stream on each read. A reader therefore sees the file as it
            // is on disk at read time, not as it was at scan time.
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    // A file that has gone missing fails only when the Uri is read, never during
                    // the scan.
                    throw new UncheckedIOException(e);
                }
            });
            // A null callback is allowed: the Uri is still registered, but nobody is told about
            // it.
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
