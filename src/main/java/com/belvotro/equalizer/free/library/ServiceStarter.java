/*
 * Starts EqualizerService with startForegroundService on Android 8.0 and later, and with plain
 * startService before that.
 */
package com.belvotro.equalizer.free.library;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belvotro.equalizer.free.EqualizerService;

public class ServiceStarter {

    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, the platform expects the started service to call
            // startForeground soon, or it stops the service with an error.
            context.startForegroundService(new Intent(context.getApplicationContext(),
                    EqualizerService.class));
        } else {
            context.startService(new Intent(context.getApplicationContext(),
                    EqualizerService.class));
        }
    }
}
