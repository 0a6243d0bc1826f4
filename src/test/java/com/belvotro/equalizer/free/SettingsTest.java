/*
 * Tests the preference screen of SettingsActivity: which rows are visible or enabled, switching
 * the global mode, the dark theme, the active-sessions dialog, and the store link. Rows are found
 * by title among the laid-out children of the preference list, and clicks are followed by idle.
 * The activity is held through its controller because the theme change replaces it.
 */
package com.belvotro.equalizer.free;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.effects.EffectManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall h1000dp screen lets the list lay out every row the tests click, since row() only sees
 * attached children.
 */
@Config(qualifiers = "h1000dp")
public class SettingsTest extends AppTestBase {
    /**
     * Kept so that fragment() and the tests can reach the current activity, including after the
     * dark theme recreates it.
     */
    private ActivityController<SettingsActivity> controller;

    private PreferenceFragmentCompat open() {
        controller = launch(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        return fragment();
    }

    private PreferenceFragmentCompat fragment() {
        // The first fragment in the settings activity's manager is taken to be the preference
        // screen.
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Returns the first laid-out row whose title equals the text, or null when no such row is on
     * screen.
     */
    private View row(String title) {
        RecyclerView list = fragment().getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(android.R.id.title)).getText().toString().equals(title)) {
                return row;
            }
        }
        return null;
    }

    private void clickRow(String title) {
        row(title).performClick();
        idle();
    }

    @Test
    public void rowsFollowGlobalModeAndRemoveAdIsHidden() {
        PreferenceFragmentCompat settings = open();

        // At the start the app runs one session, and show_icon and auto_start are disabled.
        // Clicking Global effects enables both rows and closes that session, leaving 0.
        assertFalse(settings.findPreference("remove_ad").isVisible());
        assertFalse(settings.findPreference("show_icon").isEnabled());
        assertFalse(settings.findPreference("auto_start").isEnabled());
        assertEquals(1, EffectManager.getSessionCount());

        clickRow("Global effects");

        assertTrue(settings.findPreference("show_icon").isEnabled());
        assertTrue(settings.findPreference("auto_start").isEnabled());
        assertEquals(0, EffectManager.getSessionCount());
    }

    @Test
    public void darkThemeRecreatesTheScreenInNightMode() {
        open();
        SettingsActivity before = controller.get();

        clickRow("Dark theme");

        SettingsActivity after = controller.get();
        // A different instance shows that the activity was recreated, not just redrawn, and the
        // new one is in night mode.
        assertTrue(before != after);
        int night = after.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night);
    }

    @Test
    public void sessionsDialogListsOpenSessionsAndClosesOne() {
        open();
        // Opens session 42 beside the one already running, so the dialog lists two sessions.
        context.sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42));
        idle();

        clickRow("Active sessions");
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("active_session_dialog");
        ListView list = dialog.getDialog().findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        // Only the player's row shows a close button. The broadcast named no package, so that row
        // reads "unknown".
        View player = list.getChildAt(0).findViewById(R.id.button).getVisibility() == View.VISIBLE
                ? list.getChildAt(0) : list.getChildAt(1);
        assertEquals("unknown", ((TextView) player.findViewById(R.id.app_name)).getText().toString());

        player.findViewById(R.id.button).performClick();
        idle();

        // Closing the session removes it from both the dialog's list and EffectManager, leaving
        // one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, EffectManager.getSessionCount());
    }

    @Test
    public void otherAppsOpensTheStoreAndAdSettingsFollowTheConsentService() {
        open();

        // Other apps starts an ACTION_VIEW intent with a market: URI.
        clickRow("Other apps");
        Intent store = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());

        // Without a consent form to offer, the Ad settings row is not shown.
        assertNull(row("Ad settings"));
    }
}
