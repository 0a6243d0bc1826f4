/*
 * Tests the equalizer tab: one slider row per device band with frequency and level labels, the
 * level formatting, dragging a band slider, the equalizer switch, and a device without equalizer
 * support. Drags are sent as touch events so they pass through VerticalSeekBar's onTouchEvent,
 * which maps y to progress. Band levels are then read from the sessions EffectManager holds.
 * Settings reach the stored profile only when the tab pauses, so the save check pauses the
 * activity first.
 */
package com.belvotro.equalizer.free;

import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.effects.EffectCapabilities;
import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.model.ProfileRepository;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class EqualizerFragmentTest extends AppTestBase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Every event shares one timestamp. VerticalSeekBar reads only the action and y, so x just has
     * to stay inside the view.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    @Test
    public void showsOneLabelledSliderPerDeviceBandWithLimits() {
        MainActivity activity = launchMain();
        ViewGroup bands = activity.findViewById(R.id.equalizer_bands);

        // Each level label is the band level in millibels divided by 100, shown with one decimal
        // and a plus sign when positive: 1119 shows as +11.2db.
        assertEquals(5, bands.getChildCount());
        String[] freqs = {"60Hz", "230Hz", "910Hz", "3Khz", "14Khz"};
        String[] levels = {"+11.2db", "+5.3db", "+1.8db", "+7.6db", "+11.9db"};
        for (int i = 0; i < 5; i++) {
            assertEquals(freqs[i], text(bands.getChildAt(i), R.id.band_title));
            assertEquals(levels[i], text(bands.getChildAt(i), R.id.band_value));
        }
        // The limit labels have no decimal, unlike the band labels: the range -1500 to 1500 mB
        // shows as -15db and +15db.
        assertEquals("-15db", text(activity.getWindow().getDecorView(), R.id.min));
        assertEquals("+15db", text(activity.getWindow().getDecorView(), R.id.max));
    }

    @Test
    public void levelLabelsGiveZeroNoSignAndNegativeLevelsTheirSign() {
        MainActivity activity = launchMain();
        // "Classical" (id 6) has 0 at no band but -400 at 910 Hz; "Flat" (id 8) is 0 everywhere.
        EffectManager.switchProfile(6, context);
        idle();
        ViewGroup bands = activity.findViewById(R.id.equalizer_bands);
        // Idling lets the profile change reach the open tab, which relabels its bands; -400 mB
        // shows as -4.0db.
        assertEquals("-4.0db", text(bands.getChildAt(2), R.id.band_value));

        EffectManager.switchProfile(8, context);
        idle();
        assertEquals("0.0db", text(bands.getChildAt(2), R.id.band_value));
    }

    @Test
    public void draggingABandSliderMovesTheBandOnEverySessionAndSavesIt() throws Exception {
        // The controller is kept so the activity can be paused later, which is when the tab saves
        // its settings.
        ActivityController<MainActivity> controller = launch(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Session 9 is opened after launch to show that a drag reaches sessions opened later, as
        // well as the global session 0.
        EffectManager.openSession(context, 9, "com.example.player");
        View band = ((ViewGroup) controller.get().findViewById(R.id.equalizer_bands)).getChildAt(1);
        View slider = band.findViewById(R.id.band_seekbar);

        // Down at mid height, then move and up at y 0, drags to the top, which VerticalSeekBar
        // maps to its maximum. The band shows +15.0db and both sessions get 1500 mB.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_MOVE, 0);
        touch(slider, MotionEvent.ACTION_UP, 0);

        assertEquals("+15.0db", text(band, R.id.band_value));
        assertEquals(1500, ((Equalizer) effect(0, "equalizer")).getBandLevel((short) 1));
        assertEquals(1500, ((Equalizer) effect(9, "equalizer")).getBandLevel((short) 1));

        // Touching at the full height maps to progress 0, the lowest level, -1500 mB. A down and
        // an up with no move are enough, because each of these events sets the progress.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getHeight());
        touch(slider, MotionEvent.ACTION_UP, slider.getHeight());
        assertEquals(-1500, ((Equalizer) effect(0, "equalizer")).getBandLevel((short) 1));

        // The drag only applies the level to sessions. Pausing the activity pauses the tab, whose
        // onPause saves the settings to the selected profile.
        controller.pause();
        assertEquals(-1500, ProfileRepository.getSelectedSettings(context).getBand(1));
    }

    @Test
    public void equalizerSwitchTurnsTheEqualizerOffAndLocksTheSliders() throws Exception {
        MainActivity activity = launchMain();
        SwitchCompat toggle = activity.findViewById(R.id.equalizer_enabled);

        // One click turns the switch off. The effect, the stored profile and the sliders' enabled
        // state all follow at once, without a pause.
        toggle.performClick();

        assertFalse(((Equalizer) effect(0, "equalizer")).getEnabled());
        assertFalse(ProfileRepository.getSelectedSettings(context).isEqualizerEnabled());
        ViewGroup bands = activity.findViewById(R.id.equalizer_bands);
        assertFalse(bands.getChildAt(0).findViewById(R.id.band_seekbar).isEnabled());
    }

    @Test
    public void aDeviceWithoutAnEqualizerOpensTheTabWithNoBands() throws Exception {
        // The capability flag is changed on the shared EffectCapabilities instance before launch,
        // so the tab builds no rows. The finally block restores it because the instance outlives
        // the test and AppTestBase does not reset it.
        Field supported = EffectCapabilities.class.getDeclaredField("equalizerSupported");
        supported.setAccessible(true);
        supported.set(EffectCapabilities.getInstance(), false);
        try {
            MainActivity activity = launchMain();
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.equalizer_bands)).getChildCount());
        } finally {
            supported.set(EffectCapabilities.getInstance(), true);
        }
    }
}
