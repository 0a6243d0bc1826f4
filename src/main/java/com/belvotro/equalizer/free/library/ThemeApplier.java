/*
 * Creates a WebView first, then sets the delegate's local night mode from the "dark_theme"
 * setting, falling back to AppSettings.DEFAULT_DARK_THEME when it is unset.
 */
package com.belvotro.equalizer.free.library;

import android.content.Context;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.belvotro.equalizer.free.model.AppSettings;

public class ThemeApplier {

    public static void applyTheme(AppCompatDelegate delegate, Context ctx) {
        // Created only for its side effects; the instance is discarded.
        new WebView(ctx);

        // The mapping is binary, true to MODE_NIGHT_YES and false to MODE_NIGHT_NO, so the
        // follow-system mode is never chosen here.
        delegate.setLocalNightMode(
                AppSettings.getBoolean("dark_theme",
                        AppSettings.DEFAULT_DARK_THEME, ctx) ?
                        AppCompatDelegate.MODE_NIGHT_YES :
                        AppCompatDelegate.MODE_NIGHT_NO);
    }
}
