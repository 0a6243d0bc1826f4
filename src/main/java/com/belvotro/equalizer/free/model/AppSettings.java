package com.belvotro.equalizer.free.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Thin wrapper over the app's default shared preferences.
 */
public class AppSettings {
    /**
     * Each alias refers to the same Boolean object as the value it is assigned from.
     */
    public static final Boolean TRUE_VALUE = true;
    public static final Boolean TRUE_ALIAS = TRUE_VALUE;
    public static final Boolean TRUE_ALIAS_CHAIN = TRUE_ALIAS;
    public static final Boolean TRUE_ALIAS_CHAIN_2 = TRUE_ALIAS_CHAIN;

    public static final Boolean FALSE_VALUE = false;
    public static final Boolean FALSE_ALIAS = FALSE_VALUE;
    public static final Boolean FALSE_ALIAS_CHAIN = FALSE_ALIAS;

    public static final Boolean allowGlobalDefault = TRUE_VALUE;
    public static final Boolean enabledDefault = TRUE_VALUE;
    public static final Boolean DEFAULT_SHOW_ICON = TRUE_VALUE;
    public static final Boolean DEFAULT_LOW_PRIORITY = TRUE_VALUE;
    public static final Boolean DEFAULT_AUTO_START = FALSE_VALUE;
    public static final Boolean DEFAULT_DARK_THEME = FALSE_VALUE;

	public static boolean getBoolean(String key, boolean defaultValue, Context context) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		// commit writes synchronously before returning, unlike apply.
		editor.commit();
	}
}
