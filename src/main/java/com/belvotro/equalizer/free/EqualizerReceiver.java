/*
 * Handles audio effect control session broadcasts. An open action opens a session for the sender's
 * package, or null when no package is given, and a close action closes the session. Every
 * broadcast then calls ServiceStarter.start.
 */
package com.belvotro.equalizer.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.belvotro.equalizer.free.library.ServiceStarter;
import com.belvotro.equalizer.free.library.effects.EffectManager;

public class EqualizerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The session id stays 0 when the extra is absent; -4 comes back only if the extra exists
        // but cannot be read as an int.
        int sid = 0;

        if (intent.hasExtra(AudioEffect.EXTRA_AUDIO_SESSION)) {
            sid = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -4);
        }

        if (intent.getAction().equals(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)) {
            EffectManager.openSession(context, sid, intent.hasExtra(AudioEffect.EXTRA_PACKAGE_NAME) ? intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME) : null);
        }

        if (intent.getAction().equals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)) {
            EffectManager.closeSession(sid);
        }

        ServiceStarter.start(context);
    }

}
