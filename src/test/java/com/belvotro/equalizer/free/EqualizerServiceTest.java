/*
 * Starts EqualizerService under Robolectric and checks its foreground notification and its
 * receiver for audio effect control sessions. Profile and global switches made through
 * EffectManager reach the service only after the main looper idles. The second test sets a device
 * manufacturer for which the service disables the manifest receiver and instead registers the same
 * receiver class at run time.
 */
package com.belvotro.equalizer.free;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;

import com.belvotro.equalizer.free.library.effects.EffectManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EqualizerServiceTest extends AppTestBase {

    private static String notificationText(ShadowService service) {
        // The text is read from the latest foreground notification, so each notification the
        // service posts later replaces what is checked.
        Notification notification = service.getLastForegroundNotification();
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void notificationNamesTheSelectedProfileAndFollowsChanges() {
        // startCommand(0, 1) passes flags 0 and start id 1, as the system would for a first start.
        ServiceController<EqualizerService> controller =
                Robolectric.buildService(EqualizerService.class).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertEquals("Default", notificationText(service));

        EffectManager.switchProfile(2, context);
        idle();
        assertEquals("Super Bass", notificationText(service));
        assertFalse(service.isStoppedBySelf());

        // Turning the app off globally makes the service stop itself. destroy then finishes the
        // controller's lifecycle.
        EffectManager.setGlobalEnabled(context, false);
        idle();
        assertTrue(service.isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void foregroundWorkaroundRegistersTheSessionReceiverAtRunTime() {
        // ShadowBuild changes Build.MANUFACTURER only for this test, because Robolectric resets
        // shadow state between tests.
        ShadowBuild.setManufacturer("HUAWEI");
        // Receivers are counted before the service starts, so any existing ones form the baseline.
        int manifestOnly = sessionReceivers();
        ServiceController<EqualizerService> controller =
                Robolectric.buildService(EqualizerService.class).create().startCommand(0, 1);

        ComponentName manifestReceiver = new ComponentName(context, EqualizerReceiver.class);
        // With the manifest receiver disabled, only the run-time registration receives the open
        // and close broadcasts.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getComponentEnabledSetting(manifestReceiver));
        assertEquals(manifestOnly + 1, sessionReceivers());

        controller.destroy();
        // Destroying the service unregisters its receiver, bringing the count back to the
        // baseline.
        assertEquals(manifestOnly, sessionReceivers());
    }

    /**
     * Counts registered EqualizerReceiver instances whose filter accepts both the open and the
     * close session actions. A filter with only one of the two actions is not counted.
     */
    private int sessionReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf((Application) context).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof EqualizerReceiver
                    && wrapper.getIntentFilter().hasAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                    && wrapper.getIntentFilter().hasAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)) {
                count++;
            }
        }
        return count;
    }
}
