/*
 * Static helpers: one switches off the app's EqualizerReceiver component through the package
 * manager, and the other reports whether the device needs a foreground workaround.
 */
package com.belvotro.equalizer.free.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ComponentHelper {

    public static void disableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, "com.belvotro.equalizer.free.EqualizerReceiver");
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the running process alive; the disabled state persists until the
        // component is enabled again.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean needsForegroundWorkaround() {
        // True only when the manufacturer string is exactly "HUAWEI" and the device runs Android
        // 8.0 (API 26) or later.
        return Build.MANUFACTURER.equals("HUAWEI") &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
