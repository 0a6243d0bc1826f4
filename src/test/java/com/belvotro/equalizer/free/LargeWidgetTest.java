/*
 * Creates a large home-screen widget through Robolectric's widget manager, then checks the rows it
 * draws for the selected profile and what its toggle button does. After the click, the main looper
 * is idled and the widget's view is fetched again, because the redraw produces new views rather
 * than changing the old ones.
 */
package com.belvotro.equalizer.free;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.model.AppSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LargeWidgetTest extends AppTestBase {

    @Test
    public void showsBandsBassAndVirtualizerAndItsButtonTogglesEffects() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(LargeWidget.class, R.layout.widget_large);
        View widget = widgets.getViewFor(id);

        ViewGroup bands = widget.findViewById(R.id.bands);
        assertEquals(9, bands.getChildCount());
        assertEquals("60Hz", ((TextView) bands.getChildAt(0).findViewById(R.id.freq)).getText().toString());
        ProgressBar first = bands.getChildAt(0).findViewById(R.id.pb);
        assertEquals(3000, first.getMax());
        // Band bars run from 0 to 3000, with the level offset by 1500. A level of -1500 mB is an
        // empty bar, and the profile's 1119 fills it to 2619.
        assertEquals(1500 + 1119, first.getProgress());
        assertEquals("Bass", ((TextView) bands.getChildAt(6).findViewById(R.id.freq)).getText().toString());
        assertEquals(185, ((ProgressBar) bands.getChildAt(6).findViewById(R.id.pb)).getProgress());
        int on = shadowOf(((ImageView) widget.findViewById(R.id.toggle)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.ic_widget_on, on);

        widget.findViewById(R.id.toggle).performClick();
        idle();

        // The toggle clears the app-wide "enabled" flag. The redraw then shows this as the off
        // icon and dimmed rows.
        assertFalse(AppSettings.getBoolean("enabled", true, context));
        widget = widgets.getViewFor(id);
        int off = shadowOf(((ImageView) widget.findViewById(R.id.toggle)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.ic_widget_off, off);
        // Rows are dimmed with alpha below 1 to show the effects are off, without hiding their
        // levels.
        assertTrue(((ViewGroup) widget.findViewById(R.id.bands)).getChildAt(0).getAlpha() < 1f);
    }
}
