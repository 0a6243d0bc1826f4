/*
 * Builds one EffectSession directly and applies the selected profile to it before each test, then
 * checks how later applies update its effects. The session remembers what it last pushed, so a
 * second applySettings writes only the settings that differ. Its boolean argument turns the
 * effects on or off without stopping value updates.
 */
package com.belvotro.equalizer.free;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import com.belvotro.equalizer.free.library.effects.EffectSession;
import com.belvotro.equalizer.free.library.effects.EqualizerSettings;
import com.belvotro.equalizer.free.model.ProfileRepository;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EffectSessionTest extends AppTestBase {
    private EffectSession session;
    private EqualizerSettings settings;

    @Before
    public void applyTheSelectedProfile() {
        session = new EffectSession(5, "com.example.player");
        settings = ProfileRepository.getSelectedSettings(context);
        session.applySettings(settings, true);
    }

    @Test
    public void pushesOnlyWhatChangedSinceTheLastApply() throws Exception {
        Equalizer equalizer = effect(session, "equalizer");
        assertEquals(1119, equalizer.getBandLevel((short) 0));

        // The band is changed directly on the effect, behind the session's back. Because settings
        // band 0 is unchanged, the next apply leaves it at 0 rather than restoring 1119. Band 1,
        // which did change in the settings, is written as -300.
        equalizer.setBandLevel((short) 0, (short) 0);
        settings.setBand(1, -300);
        session.applySettings(settings, true);

        assertEquals(0, equalizer.getBandLevel((short) 0));
        assertEquals(-300, equalizer.getBandLevel((short) 1));
    }

    @Test
    public void globalOffSwitchesEverythingOffButKeepsWritingLevels() throws Exception {
        BassBoost bassBoost = effect(session, "bassBoost");
        Equalizer equalizer = effect(session, "equalizer");
        assertTrue(bassBoost.getEnabled() && equalizer.getEnabled());

        settings.setBassBoost(600);
        // Passing false disables every effect, yet the new bass strength is still written, so 600
        // is already in place when effects come back on.
        session.applySettings(settings, false);
        assertFalse(bassBoost.getEnabled() || equalizer.getEnabled());
        assertEquals(600, bassBoost.getRoundedStrength());

        // setEffectsEnabled(true) restores each effect to its own switch setting: equalizer and
        // bass boost come back on, while the virtualizer, off in the profile, stays off.
        session.setEffectsEnabled(true);
        assertTrue(bassBoost.getEnabled() && equalizer.getEnabled());
        assertFalse(((Virtualizer) effect(session, "virtualizer")).getEnabled());
    }
}
