/*
 * Serves rows of the liveTracking SQLite table to other components through a content provider.
 * onCreate initialises DatabaseManager and takes its DatabaseHelper. query builds a strict
 * SQLiteQueryBuilder over that table and ties the cursor to the request URI. insert, update and
 * delete write nothing to the database. Each only notifies observers of the given URI and returns
 * that URI or 0.
 */
package com.pelnerel.trackitassessment.LiveTracking;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import java.util.HashMap;
import java.util.Objects;

public class TrackingProvider extends ContentProvider {

    public static final Uri contentUri =

            Uri.parse("content://com.pelnerel.trackitassessment.LiveTracking.TrackingProvider/cte");
    static final UriMatcher uriMatcher;


    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The bare path cte and cte followed by any single segment both map to code 1, so query
        // and getType treat them alike. Any other URI yields NO_MATCH and makes both methods throw
        // IllegalArgumentException.
        uriMatcher.addURI("com.pelnerel.trackitassessment.LiveTracking.TrackingProvider", "cte",
                1);
        uriMatcher.addURI("com.pelnerel.trackitassessment.LiveTracking.TrackingProvider", "cte/*",
                1);
    }

    private static HashMap<String, String> projectionMap;
    private DatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        Context context = getContext();
        Objects.requireNonNull(context);
        context.getContentResolver().notifyChange(uri, null);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        if (uriMatcher.match(uri) == 1) {
            return "vnd.android.cursor.dir/cte";
        }
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Context context = getContext();
        Objects.requireNonNull(context);
        context.getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public boolean onCreate() {
        DatabaseManager.init(getContext());
        dbHelper = DatabaseManager.getInstance().getHelper();
        // Returning false tells the platform the provider failed to start when DatabaseManager
        // gives back no helper.
        return (dbHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("liveTracking");
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setProjectionMap(projectionMap);
                qb.setStrict(true);
                Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                // Registering the cursor on the request URI means the notifyChange calls in
                // insert, update and delete reach observers of cursors returned here.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Context context = getContext();
        Objects.requireNonNull(context);
        context.getContentResolver().notifyChange(uri, null);
        return 0;
    }
}
