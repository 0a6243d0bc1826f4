/*
 * Exposes the profile table to content resolver calls. Three URI shapes are matched: the whole
 * table, one row by id, and a set-profile form that only update acts on, marking that row as the
 * selected profile. Reads and writes go through the shared handle of DatabaseHelper, and changes
 * send notifications so cursors returned by query can refresh.
 */
package com.belvotro.equalizer.free.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.belvotro.equalizer.free.library.database.DatabaseHelper;

public class ProfileContentProvider extends ContentProvider {
    public static final Uri PROFILE_URI = Uri.parse("content://com.belvotro.equalizer/profile");
    public static final Uri SET_PROFILE_URI = Uri.parse("content://com.belvotro.equalizer/set-profile");
    /**
     * Code 1 is the profile table, 2 is one row with a numeric id and 3 is set-profile with an id.
     * Any other URI gives NO_MATCH.
     */
    private static final UriMatcher URI_MATCHER;
    private DatabaseHelper dbHelper;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.belvotro.equalizer", "profile", 1);
        URI_MATCHER.addURI("com.belvotro.equalizer", "profile/#", 2);
        URI_MATCHER.addURI("com.belvotro.equalizer", "set-profile/#", 3);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;

        // An unmatched URI, including set-profile, deletes nothing and returns 0 but still sends a
        // change notification.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                SQLiteDatabase sqlDB = dbHelper.getDatabase();
                rowsDeleted = sqlDB.delete("profile", selection, selectionArgs);
                break;
            case 2:
                String id = uri.getLastPathSegment();
                rowsDeleted = dbHelper.deleteRow("profile", id);
                break;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.belvotro.equalizer.profile";
            case 2:
                return "vnd.android.cursor.item/vnd.com.belvotro.equalizer.profile";
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Without a sort value the new row goes before all others. With the defaults at sort 0 to
        // 150, MIN is 0 and the row gets -10. An empty table gives a NULL minimum, which reads as
        // 0, so the result is also -10.
        if (!values.containsKey("sort")) {
            SQLiteDatabase db = dbHelper.getDatabase();
            Cursor cursor = db.rawQuery("SELECT MIN(sort) AS sort FROM profile", null);
            long sort = 0L;
            if (cursor.moveToFirst()) {
                sort = cursor.getLong(cursor.getColumnIndex("sort"));
            }
            cursor.close();
            values.put("sort", sort - 10);
        }

        long id = dbHelper.insertRow("profile", values);
        Uri profileUri = ContentUris.withAppendedId(PROFILE_URI, id);

        getContext().getContentResolver().notifyChange(profileUri, null);
        return profileUri;
    }

    @Override
    public boolean onCreate() {
        try {
            // Returns false if building the helper throws. The database itself is opened later, on
            // the first getDatabase call.
            dbHelper = new DatabaseHelper(getContext());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For a single row, any caller selection is ANDed with the id; "1" stands in when it is
        // empty, giving "(1) AND _id = 5".
        if (URI_MATCHER.match(uri) == 2) {
            String callerSelection = "1";

            if (!TextUtils.isEmpty(selection)) {
                callerSelection = selection;
            }

            selection = "(" + callerSelection + ") AND _id = " + uri.getLastPathSegment();
        }

        if (sortOrder == null) {
            // The default order follows the sort column, with _id breaking ties.
            sortOrder = "sort, _id";
        }

        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.query("profile", projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI so the notifyChange calls made by insert, update and delete
        // can reach it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                SQLiteDatabase sqlDB = dbHelper.getDatabase();
                rowsUpdated = sqlDB.update("profile", values, selection, selectionArgs);
                break;
            case 2:
                rowsUpdated = dbHelper.updateRow("profile", values, uri.getLastPathSegment());
                break;
            // Deselects the currently selected row before selecting the new one. Reselecting the
            // id that is already selected returns 0 without writing or notifying. If the id
            // matches no row, the old selection is still cleared and 0 is returned.
            case 3:
                SQLiteDatabase db = dbHelper.getDatabase();
                Cursor c = db.query("profile", ProfileRepository.PROJECTION, "selected = 1", null, null, null, null);
                String oldSelectedId = null;

                if (c.moveToFirst()) {
                    oldSelectedId = Long.toString(c.getLong(c.getColumnIndex("_id")));
                    c.close();
                    if (oldSelectedId.equals(uri.getLastPathSegment())) {
                        return 0;
                    }
                } else {
                    c.close();
                }

                if (oldSelectedId != null) {
                    ContentValues currentProfile = new ContentValues();
                    currentProfile.put("selected", 0);
                    dbHelper.updateRow("profile", currentProfile, oldSelectedId);
                }

                ContentValues newProfile = new ContentValues();
                newProfile.put("selected", 1);
                rowsUpdated = dbHelper.updateRow("profile", newProfile, uri.getLastPathSegment());

                // The notification names the profile's row URI, not the set-profile URI, so
                // observers of the profile table see it.
                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(PROFILE_URI, uri.getLastPathSegment()), null);
                return rowsUpdated;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
