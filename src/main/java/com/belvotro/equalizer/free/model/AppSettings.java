/*
 * Reads and writes boolean flags in the app's default SharedPreferences and names the value each
 * flag has before it is first stored.
 */
package com.belvotro.equalizer.free.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {
    /**
     * The value each boolean setting has until it is first stored, named after its key.
     */
    public static final Boolean DEFAULT_ALLOW_GLOBAL = true;
    public static final Boolean DEFAULT_ENABLED = true;
    public static final Boolean DEFAULT_SHOW_ICON = true;
    public static final Boolean DEFAULT_LOW_PRIORITY = true;

    public static final Boolean DEFAULT_AUTO_START = false;
    public static final Boolean DEFAULT_HIDE_WARNING = false;
    public static final Boolean DEFAULT_DARK_THEME = false;

	public static boolean getBoolean(String key, boolean defaultValue, Context context) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * commit writes synchronously and blocks until the value is stored, so a read right after it
	 * sees the new value.
	 */
	public static void putBoolean(String key, boolean value, Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
