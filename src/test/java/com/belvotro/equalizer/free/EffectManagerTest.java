/*
 * Checks EffectManager's session table: how reopening a session id changes its label, how a
 * player's new session takes over from its old one, and when the global session 0 may open.
 * Sessions are read from the manager's private static map, and label calls each session's getLabel
 * reflectively.
 */
package com.belvotro.equalizer.free;

import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.model.AppSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class EffectManagerTest extends AppTestBase {

    private static String label(int sessionId) throws Exception {
        Object session = sessions().get(sessionId);
        return (String) session.getClass().getMethod("getLabel").invoke(session);
    }

    @Test
    public void reopeningRelabelsAndANewSessionOfTheSamePlayerReleasesTheOld() throws Exception {
        EffectManager.openSession(context, 5, "com.example.a");
        EffectManager.openSession(context, 5, "com.example.b");
        // Reopening with a null package keeps the existing label, so "com.example.b" stays and the
        // count remains 1.
        EffectManager.openSession(context, 5, null);
        assertEquals("com.example.b", label(5));
        assertEquals(1, EffectManager.getSessionCount());

        EffectManager.openSession(context, 6, "com.example.b");
        // Opening session 6 for the same package releases session 5's effects. The entry for 5
        // remains in the map, but its equalizer field is null.
        assertNull(effect(5, "equalizer"));
        assertNotNull(effect(6, "equalizer"));

        // Closing an unknown id (99) changes nothing. Closing 5 removes the released entry,
        // leaving only session 6.
        EffectManager.closeSession(99);
        EffectManager.closeSession(5);
        assertEquals(1, EffectManager.getSessionCount());
    }

    @Test
    public void globalSessionOpensOnlyWhenAllowed() {
        AppSettings.putBoolean("allow_global", false, context);
        EffectManager.openSession(context, 0, "");
        assertEquals(0, EffectManager.getSessionCount());

        AppSettings.putBoolean("allow_global", true, context);
        EffectManager.openSession(context, 0, "");
        assertEquals(1, EffectManager.getSessionCount());
    }
}
