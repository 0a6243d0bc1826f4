/*
 * Reads and changes profiles through the content resolver and ProfileContentProvider, and builds
 * the default profile list used when the table is created. Each row stores its settings as
 * EqualizerSettings JSON text, which ProfileInfo parses back into fields. Selection changes go
 * through the set-profile URI, where the provider clears the old selected row before marking the
 * new one.
 */
package com.belvotro.equalizer.free.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belvotro.equalizer.free.library.ComponentHelper;
import com.belvotro.equalizer.free.library.database.DbContract;
import com.belvotro.equalizer.free.library.effects.EqualizerSettings;

import java.util.ArrayList;
import java.util.List;

public class ProfileRepository extends DbContract {
    public static final String[] PROJECTION = {"_id", "profile_name", "selected", "settings", "default_settings", "sort"};

    /**
     * The new profile starts as a copy of the selected profile's current settings, in both
     * columns, and is then selected. With no selected row it copies an empty EqualizerSettings. No
     * sort is given, so the provider places the new profile first.
     */
    public static void createProfile(String name, Context context) {
        ProfileInfo selected = ProfileRepository.getSelectedProfile(context);
        ContentValues values = new ContentValues();
        values.put("profile_name", name);
        values.put("selected", 0);
        values.put("settings", selected.settings.toJson().toString());
        values.put("default_settings", selected.settings.toJson().toString());
        Uri uri = context.getContentResolver().insert(ProfileContentProvider.PROFILE_URI, values);
        if (uri != null) {
            applyProfileSelection(uri.getLastPathSegment(), context);
        }
    }

    /**
     * Returns the number of rows deleted, which is 0 for an unknown id.
     */
    public static int deleteProfile(long id, Context context) {
        Uri profileUri = Uri.withAppendedPath(ProfileContentProvider.PROFILE_URI, Long.toString(id));
        return context.getContentResolver().delete(profileUri, null, null);
    }

    public static void renameProfile(Long id, String name, Context context) {
        ContentValues values = new ContentValues();
        values.put("profile_name", name);
        Uri profileUri = Uri.withAppendedPath(ProfileContentProvider.PROFILE_URI, id.toString());
        context.getContentResolver().update(profileUri, values, null, null);
    }

    /**
     * Never returns null. With no selected row or a null cursor, the result is a blank ProfileInfo
     * with id 0 and default settings.
     */
    public static ProfileInfo getSelectedProfile(Context context) {
        Cursor cursor = context.getContentResolver().query(ProfileContentProvider.PROFILE_URI, PROJECTION, "selected = 1", null, null);
        ProfileInfo info = new ProfileInfo();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info.loadFrom(cursor);
            }
            cursor.close();
        }
        return info;
    }

    public static EqualizerSettings getSelectedSettings(Context context) {
        ProfileInfo profile = ProfileRepository.getSelectedProfile(context);
        return profile.settings;
    }

    /**
     * Builds 16 rows. Entry p takes names[p], bands[p], bassBoost[p] and virtualizer[p], gets sort
     * p * 10, and only the first is selected. For example, Super Bass gets bass boost 502 and sort
     * 10.
     */
    public static ContentValues[] getDefaultProfiles() {
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();

        String[] names = new String[]{"Default", "Super Bass", "Tender", "Sonorous", "Lite", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock", "Latin", "Blues"};

        int[][] bands = new int[][]{
                {1119, 528, 176, 760, 1188},
                {1049, 500, 43, 640, 1366},
                {1100, 790, 670, 760, 1180},
                {1120, 520, 400, 760, 1200},
                {938, 519, 367, 684, 1077},
                {1000, 600, -400, 800, 800},
                {1200, 0, 400, 800, 200},
                {0, 0, 0, 0, 0},
                {600, 0, 0, 400, -200},
                {800, 200, 1500, 600, 0},
                {1000, 600, 0, 200, 600},
                {800, 400, -400, 400, 1000},
                {-200, 400, 1000, 200, -400},
                {1000, 600, -200, 600, 1000},
                {1200, 400, -600, 200, 1400},
                {100, 200, 700, 500, 400}
        };

        int[] bassBoost = new int[]{185, 502, 200, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] virtualizer = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // The bound 16 must match the length of every array above.
        for (int p = 0; p < 16; p++) {
            int bb = bassBoost[p];
            // When this check is true, every default gets bass boost 0, so its bass boost flag is
            // also false.
            if (ComponentHelper.needsForegroundWorkaround()) {
                bb = 0;
            }

            // A zero virtualizer stays disabled. Every row passes a band array, so the equalizer
            // is enabled, even for Flat.
            EqualizerSettings settings = new EqualizerSettings(bb, virtualizer[p], bands[p]);
            ContentValues cv = new ContentValues();
            cv.put("profile_name", names[p]);
            cv.put("settings", settings.toString());
            cv.put("default_settings", settings.toString());
            cv.put("sort", p * 10);
            cv.put("selected", p == 0 ? 1 : 0);
            contentValuesList.add(cv);
        }

        return contentValuesList.toArray(new ContentValues[contentValuesList.size()]);
    }

    public static ProfileInfo getProfile(long id, Context context) {
        Uri url = Uri.withAppendedPath(ProfileContentProvider.PROFILE_URI, Long.toString(id));
        Cursor cursor = context.getContentResolver().query(url, PROJECTION, null, null, null);

        ProfileInfo info = new ProfileInfo();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info.loadFrom(cursor);
            }
            cursor.close();
        }
        return info;
    }

    /**
     * Only the settings column of the selected row changes. default_settings keeps what was
     * written when the row was created.
     */
    public static void saveSelectedSettings(EqualizerSettings settings, Context context) {
        ContentValues values = new ContentValues();
        values.put("settings", settings.toString());
        context.getContentResolver().update(ProfileContentProvider.PROFILE_URI, values, "selected = 1", null);
    }

    public static int selectProfile(long id, Context context) {
        return applyProfileSelection(Long.toString(id), context);
    }

    /**
     * Takes the id as text, such as the last segment of an inserted row's URI. Returns 0 when that
     * id is already selected.
     */
    public static int applyProfileSelection(String id, Context context) {
        Uri profileUri = Uri.withAppendedPath(ProfileContentProvider.SET_PROFILE_URI, id);
        return context.getContentResolver().update(profileUri, null, null, null);
    }

    public static class ProfileInfo {
        public long id;
        public String name;
        public int selected;
        public EqualizerSettings settings = new EqualizerSettings();
        public String defaultSettings = "";

        /**
         * Reads the row the cursor is on, so the caller must move it there first; the sort column
         * is not read. settings is parsed, and text it cannot parse leaves the default values,
         * while default_settings stays raw text.
         */
        public void loadFrom(Cursor cursor) {
            if (cursor != null && !cursor.isClosed()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
                name = cursor.getString(cursor.getColumnIndex("profile_name"));
                selected = cursor.getInt(cursor.getColumnIndex("selected"));
                settings.loadFromString(cursor.getString(cursor.getColumnIndex("settings")));
                defaultSettings = cursor.getString(cursor.getColumnIndex("default_settings"));
            }
        }
    }
}
