/*
 * Shows the settings layout under a toolbar with an up arrow, applying the theme first.
 */
package com.belvotro.equalizer.free;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.ThemeApplier;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so a theme change from SettingsFragment's recreate takes
        // effect.
        ThemeApplier.applyTheme(getDelegate(), getApplicationContext());
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_settings);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
