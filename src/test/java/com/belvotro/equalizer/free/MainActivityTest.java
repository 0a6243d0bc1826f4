/*
 * Robolectric tests that drive MainActivity the way the launcher, a player and the user would.
 * Activities are launched through the base-class helpers, effects are read back per audio session
 * by field name, and state is checked through EffectManager, AppSettings and ProfileRepository.
 * Each test checks one path: the tabs for the screen size, the effects on session 0 and on player
 * sessions, the service start, the menu items, the toolbar switch and the add button's visibility.
 */
package com.belvotro.equalizer.free;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.library.effects.SessionInfo;
import com.belvotro.equalizer.free.model.AppSettings;
import com.belvotro.equalizer.free.model.ProfileRepository;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Joins every tab's text with " / " so a whole tab strip is compared in one assertion; three
     * tabs A, B and C give "A / B / C", and a layout with no tabs gives "".
     */
    private static String tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i > 0 ? " / " : "").append(tabs.getTabAt(i).getText());
        }
        return titles.toString();
    }

    @Test
    public void launcherOpensGlobalSessionStartsServiceAndShowsPhoneTabs() throws Exception {
        MainActivity activity = launchMain();

        // The phone layout keeps the equalizer and the other effects on separate pages, so it has
        // three tabs.
        assertEquals("Equalizer / Effects / Profiles", tabTitles(activity));
        Equalizer equalizer = effect(0, "equalizer");
        // 1119 is the band-0 level that the reset test later restores from the selected profile,
        // so launching applies that profile to the global session 0.
        assertEquals(1119, equalizer.getBandLevel((short) 0));
        assertTrue(equalizer.getEnabled());
        // getNextStartedService removes and returns the oldest recorded start; a null here would
        // mean launching started no service.
        Intent service = shadowOf((Application) context).getNextStartedService();
        assertEquals(EqualizerService.class.getName(), service.getComponent().getClassName());
    }

    /**
     * Builds the intent a player sends to show an effect panel for a session, asks the package
     * manager which activity of this package answers it, and launches that class. asSubclass
     * throws if the resolved activity is not a MainActivity, so the test also proves which screen
     * takes the intent.
     */
    private MainActivity openControlPanel(int sessionId) throws Exception {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
                .setPackage(context.getPackageName())
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        Class<?> target = Class.forName(context.getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return launch(target.asSubclass(MainActivity.class), intent).get();
    }

    @Test
    public void playerOpensControlPanelForItsSessionAndLeavesOtherSessionsAsTheyWere() throws Exception {
        launchMain();
        // The open-session broadcast registers session 7 under its player's package before any
        // panel is shown, so the session list already holds that package when the panel opens.
        context.sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "com.example.player"));
        idle();
        // Opening a panel for session 7 and then for 42 must not disturb session 0's effects or
        // session 7's package, which the asserts below check.
        openControlPanel(7);
        MainActivity activity = openControlPanel(42);

        assertNotNull(effect(42, "equalizer"));
        int options = activity.getSupportActionBar().getDisplayOptions();
        // A panel opened for a player's session shows the up arrow in the action bar.
        assertTrue((options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(((Equalizer) effect(0, "equalizer")).getEnabled());
        assertTrue(((BassBoost) effect(0, "bassBoost")).getEnabled());
        String playerPackage = null;
        // Keeps the package of the last entry with session 7; it stays null if none is listed, and
        // the assertEquals then fails.
        for (SessionInfo info : EffectManager.getSessionInfos()) {
            if (info.getSessionId() == 7) {
                playerPackage = info.getPackageName();
            }
        }
        assertEquals("com.example.player", playerPackage);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsEqualizerWithEffectsAndProfiles() {
        MainActivity activity = launchMain();

        // On a screen at least 600dp wide, the equalizer and the effects share one page, so only
        // two tabs remain and both the band list and the bass boost control are on screen.
        assertEquals("Equalizer+Effects / Profiles", tabTitles(activity));
        assertNotNull(activity.findViewById(R.id.equalizer_bands));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bass_boost).getVisibility());
    }

    @Test
    public void addButtonShowsOnlyOnProfilesPageAndHidesWhileListScrollsDown() {
        MainActivity activity = launchMain();
        ViewPager pager = activity.findViewById(R.id.container);
        View button = activity.findViewById(R.id.add_profile_button);
        // The add button is GONE on every page but the profiles page, which is index 2 in the
        // pager.
        assertEquals(View.GONE, button.getVisibility());

        pager.setCurrentItem(2);
        settle();
        assertEquals(View.VISIBLE, button.getVisibility());

        // The profiles page is taken to be the pager's third child.
        RecyclerView list = (RecyclerView) pager.getChildAt(2);
        // A downward nested scroll of 20 px hides the button as INVISIBLE, not GONE, and an upward
        // scroll of 20 px shows it again.
        list.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        list.dispatchNestedScroll(0, 20, 0, 0, null);
        settle();
        assertEquals(View.INVISIBLE, button.getVisibility());
        list.dispatchNestedScroll(0, -20, 0, 0, null);
        settle();
        assertEquals(View.VISIBLE, button.getVisibility());

        pager.setCurrentItem(1);
        settle();
        assertEquals(View.GONE, button.getVisibility());
    }

    /**
     * Runs the main-thread work that falls due within one simulated second, so delayed show and
     * hide changes take effect before the visibility is read.
     */
    private static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void toolbarSwitchTurnsAllEffectsOff() throws Exception {
        MainActivity activity = launchMain();
        SwitchCompat toggle = activity.findViewById(R.id.actionbar_switch);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        idle();

        // The default true passed here means that a missing "enabled" value would also fail the
        // assertion, so the switch must have written false.
        assertFalse(AppSettings.getBoolean("enabled", true, context));
        assertFalse(((Equalizer) effect(0, "equalizer")).getEnabled());
        assertFalse(((AudioEffect) effect(0, "bassBoost")).getEnabled());
    }

    @Test
    public void settingsItemOpensSettingsScreen() {
        MainActivity activity = launchMain();

        shadowOf(activity).clickMenuItem(R.id.action_settings);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void resetProfilePutsTheSelectedProfilesDefaultsBack() throws Exception {
        MainActivity activity = launchMain();
        // Changes band 0 in the live settings and pushes it to the sessions with true. The
        // assertion below shows that the change also reaches the stored selected profile, so the
        // reset has something to undo.
        EffectManager.getSettings(context).setBand(0, -900);
        EffectManager.applySettingsToSessions(context, true);
        assertEquals(-900, ProfileRepository.getSelectedSettings(context).getBand(0));

        shadowOf(activity).clickMenuItem(R.id.reset_profile);
        idle();

        // After the reset, the live settings, the stored profile and the session-0 equalizer are
        // all back at 1119.
        assertEquals(1119, EffectManager.getSettings(context).getBand(0));
        assertEquals(1119, ProfileRepository.getSelectedSettings(context).getBand(0));
        assertEquals(1119, ((Equalizer) effect(0, "equalizer")).getBandLevel((short) 0));
    }
}
