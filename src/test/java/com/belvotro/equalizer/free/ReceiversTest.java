/*
 * Tests EqualizerReceiver through real broadcasts: opening and closing player sessions, the
 * missing-session case, other actions, and boot. Each broadcast is followed by idle so the
 * receiver has run before anything is read. Results are checked through EffectManager's session
 * list, the effects read per session by field name, and the service start that was recorded.
 */
package com.belvotro.equalizer.free;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;

import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.library.effects.EqualizerSettings;
import com.belvotro.equalizer.free.library.effects.SessionInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiversTest extends AppTestBase {

    /**
     * Sends the broadcast and runs the main looper, so the receiver's work is done when the method
     * returns.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        idle();
    }

    /**
     * Takes the next recorded service start. It throws when there is none, so a bare call, as in
     * the missing-session test, already asserts that a start happened.
     */
    private String startedService() {
        return shadowOf((Application) context).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void playerSessionIsAttachedWithCurrentSettingsAndReleasedOnClose() throws Exception {
        broadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "com.example.player"));

        SessionInfo info = EffectManager.getSessionInfos().get(0);
        assertEquals(7, info.getSessionId());
        assertEquals("com.example.player", info.getPackageName());
        BassBoost bassBoost = effect(7, "bassBoost");
        // The session's bass boost is created enabled, with the strength the current settings
        // give.
        assertEquals(185, bassBoost.getRoundedStrength());
        assertTrue(bassBoost.getEnabled());
        assertEquals(EqualizerService.class.getName(), startedService());

        broadcast(new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7));

        // Closing the only open session leaves EffectManager with no sessions at all.
        assertEquals(0, EffectManager.getSessionCount());
    }

    @Test
    public void releasedSessionsKeepNoBalanceEffect() throws Exception {
        broadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 913));
        EqualizerSettings settings = EffectManager.getSettings(context);
        // Turning the balance on and applying it gives session 913 an enabled DynamicsProcessing
        // effect.
        settings.setBalanceEnabled(true);
        settings.setBalance(1400);
        EffectManager.applySettingsToSessions(context, false);
        // The session object is kept so its fields can still be read after the close.
        Object session = sessions().get(913);
        DynamicsProcessing balance = effect(session, "dynamicsProcessing");
        assertTrue(balance.getEnabled());

        broadcast(new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 913));

        // After the close, the session holds no balance effect, and the old effect object throws
        // IllegalStateException when used.
        assertNull(effect(session, "dynamicsProcessing"));
        assertThrows(IllegalStateException.class, balance::getEnabled);

        // A player's new session releases its old one, which stays listed; later changes skip it.
        EffectManager.openSession(context, 914, "com.example.player");
        EffectManager.openSession(context, 915, "com.example.player");
        settings.setBalance(600);
        // The balance change and the global switch both run after session 915 replaces 914, and
        // 914 still gets no balance effect.
        EffectManager.setGlobalEnabled(context, false);
        assertNull(effect(914, "dynamicsProcessing"));
    }

    @Test
    public void missingSessionMeansGlobalAndOtherActionsOnlyStartTheService() {
        // Without a session extra the receiver opens session 0, with "" as its package.
        broadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION));
        assertEquals(0, EffectManager.getSessionInfos().get(0).getSessionId());
        assertEquals("", EffectManager.getSessionInfos().get(0).getPackageName());
        startedService();

        // An unknown action sent straight to the receiver class opens nothing new, so the count
        // stays 1, but it still starts the service.
        broadcast(new Intent("some.other.action").setClass(context, EqualizerReceiver.class)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
        assertEquals(1, EffectManager.getSessionCount());
        assertEquals(EqualizerService.class.getName(), startedService());
    }

    @Test
    public void bootOpensGlobalSessionAndStartsService() throws Exception {
        // After boot, the global session 0 has an equalizer and the service has been started.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertNotNull(effect(0, "equalizer"));
        assertEquals(EqualizerService.class.getName(), startedService());
    }
}
