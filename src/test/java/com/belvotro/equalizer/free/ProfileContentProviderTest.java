/*
 * Tests ProfileContentProvider through a ContentResolver: the seeded rows, where an insert without
 * a sort value lands, moving the selection, single-row URIs, and adding a column when an old
 * database is upgraded. Rows are compared as comma-joined profile names in the order the provider
 * returns them.
 */
package com.belvotro.equalizer.free;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belvotro.equalizer.free.library.database.DatabaseHelper;
import com.belvotro.equalizer.free.model.ProfileContentProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileContentProviderTest extends AppTestBase {
    /**
     * Taken from the base class's context when the test instance is built, so each test uses the
     * resolver of its own application.
     */
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Returns the profile_name values joined by commas, or "" when the query matches no row. The
     * try-with-resources block closes the cursor even when an assertion fails.
     */
    private String names(Uri uri, String selection) {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            while (cursor.moveToNext()) {
                names.append(names.length() > 0 ? "," : "")
                        .append(cursor.getString(cursor.getColumnIndex("profile_name")));
            }
        }
        return names.toString();
    }

    private static ContentValues named(String name) {
        ContentValues values = new ContentValues();
        values.put("profile_name", name);
        return values;
    }

    /**
     * A single-row URI is PROFILE_URI with the row id appended as the last path segment.
     */
    private static Uri profile(long id) {
        return Uri.withAppendedPath(ProfileContentProvider.PROFILE_URI, Long.toString(id));
    }

    @Test
    public void seedsSixteenProfilesInSortOrderWithTheFirstSelected() {
        // Sixteen seeded profiles are listed in the provider's sort order, and only Default has
        // selected = 1.
        assertEquals("Default,Super Bass,Tender,Sonorous,Lite,Classical,Dance,Flat,Folk,Heavy Metal,"
                + "Hip Hop,Jazz,Pop,Rock,Latin,Blues", names(ProfileContentProvider.PROFILE_URI, null));
        assertEquals("Default", names(ProfileContentProvider.PROFILE_URI, "selected = 1"));
    }

    @Test
    public void insertWithoutSortGoesAboveAllOthers() {
        // Neither value carries a sort. The first insert gets sort -10, below the seeded rows, and
        // the second goes above it, so each new profile lands at the top of the list.
        Uri first = resolver.insert(ProfileContentProvider.PROFILE_URI, named("First"));
        resolver.insert(ProfileContentProvider.PROFILE_URI, named("Before first"));

        assertTrue(names(ProfileContentProvider.PROFILE_URI, null).startsWith("Before first,First,Default,"));
        try (Cursor cursor = resolver.query(first, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(-10, cursor.getInt(cursor.getColumnIndex("sort")));
        }
    }

    @Test
    public void setProfileMovesTheSelectionAndReselectingChangesNothing() {
        // Id 5 is Lite, the fifth seeded profile.
        Uri setFive = Uri.withAppendedPath(ProfileContentProvider.SET_PROFILE_URI, "5");

        // Selecting a profile reports one changed row. Selecting the same profile again reports 0,
        // because nothing changes.
        assertEquals(1, resolver.update(setFive, null, null, null));
        assertEquals("Lite", names(ProfileContentProvider.PROFILE_URI, "selected = 1"));
        assertEquals(0, resolver.update(setFive, null, null, null));
    }

    @Test
    public void singleRowQueryAddsTheIdToTheCallersSelection() {
        // Id 3 is Tender. The caller's "selected = 1" is combined with the id, so the unselected
        // row 3 yields "" and the selected row 1 yields Default.
        assertEquals("Tender", names(profile(3), null));
        assertEquals("", names(profile(3), "selected = 1"));
        assertEquals("Default", names(profile(1), "selected = 1"));
        // Deleting by single-row URI removes exactly that row, and a later query for it returns
        // "".
        assertEquals(1, resolver.delete(profile(3), null, null));
        assertEquals("", names(profile(3), null));
    }

    @Test
    public void upgradeFromAVersionBelow1000AddsTheDefaultSettingsColumn() {
        // Deletes the test database and builds an old one by hand: the profile table without
        // default_settings, one row whose settings are "{}", and user_version 500.
        context.deleteDatabase("equalizer.db");
        SQLiteDatabase old = context.openOrCreateDatabase("equalizer.db", 0, null);
        old.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT,profile_name TEXT NOT NULL,"
                + "selected INTEGER,settings TEXT,sort INTEGER);");
        old.execSQL("INSERT INTO profile (profile_name, selected, settings, sort) VALUES ('Mine', 1, '{}', 0);");
        old.setVersion(500);
        old.close();

        // Opening the file through DatabaseHelper runs the upgrade from version 500. The new
        // default_settings column must be filled from the row's existing settings, so it reads
        // back "{}".
        try (Cursor cursor = new DatabaseHelper(context).getDatabase()
                .rawQuery("SELECT default_settings FROM profile", null)) {
            cursor.moveToFirst();
            assertEquals("{}", cursor.getString(0));
        }
    }
}
