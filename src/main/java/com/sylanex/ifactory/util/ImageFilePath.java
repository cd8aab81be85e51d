/*
 * Gives a file path for a Uri. A file Uri returns its own path, and a content row whose DATA
 * column names a readable file returns that file. Anything else is copied into the cache folder
 * and the copy's path is returned. The same query also supplies the display name used for the
 * copy.
 */
package com.sylanex.ifactory.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a file path. A document that has no path of its own is copied into the
 * app's cache folder under its display name; when that copy fails the path is empty.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // Default name for the copy, replaced when the query gives a usable display name.
        String name = "file_" + System.currentTimeMillis();
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // DATA is returned only when it names a file that can be read; otherwise the
                    // bytes are copied.
                    if (dataIndex >= 0 && cursor.getString(dataIndex) != null && new File(cursor.getString(dataIndex)).canRead()) {
                        String path = cursor.getString(dataIndex);
                        cursor.close();
                        return path;
                    }
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
                        // getName keeps only the last part of the name, so "a/b.jpg" becomes
                        // "b.jpg" and the copy stays inside the cache folder. An empty name, "."
                        // and ".." keep the default name.
                        String display = new File(cursor.getString(nameIndex)).getName();
                        if (!display.isEmpty() && !display.equals(".") && !display.equals("..")) {
                            name = display;
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // A failed query only loses the display name; the copy is still attempted.
            Log.i("error", e + "");
        }

        // A copy with the same name as an earlier one overwrites it.
        File file = new File(context.getCacheDir(), name);
        // Both streams are closed by try-with-resources. A null stream or any read or write error
        // ends in the catch.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.i("error", e + "");
            // A partly written copy is removed, so the empty string is the only result of a
            // failure.
            file.delete();
            return "";
        }
        return file.getAbsolutePath();
    }
}
