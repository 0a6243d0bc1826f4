/*
 * Drives the effects tab of the main screen and checks that its switches and sliders reach both
 * the effects EffectManager holds for session 0 and the stored settings. Each test launches the
 * main activity, moves the pager to its second page and looks views up only inside that page.
 * Effect objects are read out of the session by field name through AppTestBase.effect.
 */
package com.belvotro.equalizer.free;

import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.effects.EffectManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EffectFragmentTest extends AppTestBase {

    private View effectsPage() {
        MainActivity activity = launchMain();
        ViewPager pager = activity.findViewById(R.id.container);
        // setCurrentItem followed by idle lets the pager create and lay out the page.
        // getChildAt(1) depends on the pager holding the effects page as its second child.
        pager.setCurrentItem(1);
        idle();
        return pager.getChildAt(1);
    }

    @Test
    public void showsSupportedEffectsAndHidesReverb() {
        View page = effectsPage();

        for (int id : new int[]{R.id.bass_boost, R.id.virtualizier, R.id.loudness, R.id.balance}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, page.findViewById(R.id.reverb).getVisibility());
    }

    @Test
    public void switchesAndSlidersReachTheSessionsEffects() throws Exception {
        View page = effectsPage();

        // The Default profile has bass boost on and the other two off.
        ((SeekBar) page.findViewById(R.id.bass_boost_val)).setProgress(700);
        // performClick toggles a switch, so with the profile above these two clicks turn
        // virtualizer and loudness on. Clicking bass boost here would turn it off instead.
        page.findViewById(R.id.virtualization_enabled).performClick();
        ((SeekBar) page.findViewById(R.id.virtualization_val)).setProgress(400);
        page.findViewById(R.id.loudness_enabled).performClick();
        ((SeekBar) page.findViewById(R.id.loudness_val)).setProgress(300);

        // Session 0 is read without opening it, so the app has opened it by launch. Each slider
        // value should reach its effect unchanged: progress 300 becomes a loudness target gain of
        // 300 mB.
        BassBoost bassBoost = effect(0, "bassBoost");
        Virtualizer virtualizer = effect(0, "virtualizer");
        LoudnessEnhancer loudness = effect(0, "loudnessEnhancer");
        assertTrue(bassBoost.getEnabled() && virtualizer.getEnabled() && loudness.getEnabled());
        assertEquals(700, bassBoost.getRoundedStrength());
        assertEquals(400, virtualizer.getRoundedStrength());
        assertEquals(300f, loudness.getTargetGain(), 0f);
        // Reading the cached settings shows the slider change was stored as well as applied to the
        // session.
        assertEquals(700, EffectManager.getSettings(context).getBassBoost());
    }

    @Test
    public void draggingBalanceRightLowersTheLeftChannel() throws Exception {
        View page = effectsPage();
        page.findViewById(R.id.balance_enabled).performClick();
        SeekBar balance = page.findViewById(R.id.balance_seekbar);
        // Balance starts at progress 1000, the centre of its 0 to 2000 range.
        assertEquals(1000, balance.getProgress());

        // The drag moves along x at a fixed y, from the middle to the right edge. Ending at the
        // right edge should give the maximum, 2000.
        long now = SystemClock.uptimeMillis();
        float y = balance.getHeight() / 2f;
        balance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, balance.getWidth() / 2f, y, 0));
        balance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, balance.getWidth() * 0.8f, y, 0));
        balance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, balance.getWidth(), y, 0));

        // At 2000 the balance is fully right: the left channel (index 0) gets an input gain of -50
        // dB while the right channel stays at 0 dB.
        assertEquals(2000, EffectManager.getSettings(context).getBalance());
        DynamicsProcessing dynamics = effect(0, "dynamicsProcessing");
        assertTrue(dynamics.getEnabled());
        assertEquals(-50f, dynamics.getInputGainByChannelIndex(0), 0f);
        assertEquals(0f, dynamics.getInputGainByChannelIndex(1), 0f);
    }
}
