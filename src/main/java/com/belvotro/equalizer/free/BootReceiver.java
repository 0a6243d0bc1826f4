/*
 * On any broadcast delivered to it, whatever its action, opens an effect session with id 0 and no
 * package name, then calls ServiceStarter.start.
 */
package com.belvotro.equalizer.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvotro.equalizer.free.library.ServiceStarter;
import com.belvotro.equalizer.free.library.effects.EffectManager;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EffectManager.openSession(context, 0, null);
        ServiceStarter.start(context);
    }
}
