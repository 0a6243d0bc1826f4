/*
 * Tests the warning that MainActivity shows when other effect apps are installed. A fake app is
 * registered in Robolectric's package manager; the dialog must list it, and ticking "do not show
 * again" before closing must store hide_warning, so the next launch shows no dialog.
 */
package com.belvotro.equalizer.free;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.model.AppSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThirdAppsDialogTest extends AppTestBase {

    /** Another effect app that answers the same broadcast and opens its own panel. */
    private void installOtherEffectApp() {
        // The fake app answers the same open-session broadcast and declares an activity for the
        // display-panel action. The activity filter carries CATEGORY_DEFAULT, which implicit
        // activity intents require in order to resolve.
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName receiver = new ComponentName("com.example.otherfx", "com.example.otherfx.Receiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION));
        ComponentName panel = new ComponentName("com.example.otherfx", "com.example.otherfx.Panel");
        pm.addActivityIfNotPresent(panel);
        IntentFilter filter = new IntentFilter(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(panel, filter);
    }

    @Test
    public void warnsAboutOtherEffectAppsUntilToldNotTo() {
        installOtherEffectApp();
        MainActivity activity = launchMain();

        DialogFragment warning = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("third_apps_dialog");
        AlertDialog dialog = (AlertDialog) warning.getDialog();
        ListView apps = dialog.findViewById(R.id.list);
        // Exactly one package is listed, so this app is not reported as a conflict with itself.
        assertEquals(1, apps.getAdapter().getCount());
        assertEquals("com.example.otherfx",
                ((TextView) apps.getChildAt(0).findViewById(R.id.package_name)).getText().toString());

        ((CheckBox) dialog.findViewById(R.id.do_not_show_again)).setChecked(true);
        // The box is ticked first, so the negative button stores the choice along with closing the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(AppSettings.getBoolean("hide_warning", false, context));

        // A fresh launch with hide_warning stored adds no warning fragment.
        activity = launchMain();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("third_apps_dialog"));
    }
}
