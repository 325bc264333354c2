package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a path that can be opened as a File.
 */
public class ConvertUriToFilePath {

    /**
     * A file Uri gives its own path, and a media store entry its file path when that file can be
     * read. Any other content is copied into the app's cache folder under its display name, and
     * the copy's path is returned.
     *
     * @throws FileNotFoundException when the content cannot be opened or copied
     */
    public static String getPathFromURI(Context context, Uri uri) throws FileNotFoundException {
        if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        if (path != null && new File(path).canRead()) {
            return path;
        }

        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.isEmpty()) {
            name = "attachment_" + System.currentTimeMillis();
        }
        File copy = new File(context.getCacheDir(), name.replace('/', '_'));
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new FileNotFoundException("Cannot copy " + uri + ": " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // the copy is complete or has already failed
            }
        }
        return copy.getAbsolutePath();
    }

    /**
     * The column's value in the first row, or null when the provider has no such column or row.
     */
    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers throw for columns they do not have.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
