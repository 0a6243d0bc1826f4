/*
 * Draws a home-screen widget that shows the selected profile's equalizer bands, bass boost and
 * virtualizer as progress bars, with a toggle for the global effect state. onUpdate redraws each
 * given widget through updateWidget, which takes the band count and ranges from EffectCapabilities
 * and the current values from ProfileRepository. onReceive flips the global state when the
 * toggle's broadcast arrives, and it redraws every instance after any update action, including the
 * one MainActivity sends when it pauses.
 */
package com.belvotro.equalizer.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.ServiceStarter;
import com.belvotro.equalizer.free.library.effects.EffectCapabilities;
import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.library.effects.EqualizerSettings;
import com.belvotro.equalizer.free.model.ProfileRepository;

public class LargeWidget extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	for(int appWidgetId : appWidgetIds) {
    		updateWidget(context, appWidgetManager, appWidgetId);
    	}
	}

    /**
     * Finds the ids of every placed instance of this provider and redraws them all. It is used
     * when an update broadcast arrives without ids, such as the toggle tap or the broadcast
     * MainActivity sends.
     */
    protected void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName name = new ComponentName(context, LargeWidget.class);
        int[] appWidgetIds = manager.getAppWidgetIds(name);
        onUpdate(context, manager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The toggle sets the global state to the opposite of what EffectCapabilities reports now,
        // so each tap alternates between on and off. The redraw below then shows the new state.
        if (intent.hasExtra("toggle_status")) {
            if (intent.getBooleanExtra("toggle_status", false)) {
                EffectCapabilities capabilities = EffectCapabilities.getInstance();
                EffectManager.setGlobalEnabled(context, !capabilities.isEnabled(context));
                ServiceStarter.start(context);
            }
        }

        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            refreshWidgets(context);
        }
    }

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_large);
        EffectCapabilities capabilities = EffectCapabilities.getInstance();
        EqualizerSettings settings = ProfileRepository.getSelectedSettings(context);
        int bandCount = capabilities.getBandCenterFreqs().length;
        // The bar runs from the minimum band level up to the maximum. With a minimum of -1500 and
        // a maximum of 1500, the bar runs 0..3000.
        int sliderMax = capabilities.getMaxBandLevel() + Math.abs(capabilities.getMinBandLevel());
        boolean isEnabled = capabilities.isEnabled(context);
        // Every update adds the band row again with addView, so the old children are cleared
        // first. Without this, bars would pile up on each redraw.
        widgetView.removeAllViews(R.id.bands);
        RemoteViews band;
        for (int i = 0; i < bandCount; i++) {
            // Shifts the signed band level into the bar's range, which starts at 0. With a minimum
            // of -1500, a level of -300 becomes 1200.
            int sliderValue = Math.abs(capabilities.getMinBandLevel()) + settings.getBand(i);
            // A band uses the active layout only when both the equalizer flag and the global state
            // are on. Otherwise the same values are drawn with the disabled layout.
            band = new RemoteViews(context.getPackageName(), settings.isEqualizerEnabled() && isEnabled ? R.layout.widget_equalizer_band : R.layout.widget_equalizer_band_disabled);
            band.setProgressBar(R.id.pb, sliderMax, sliderValue, false);
            band.setTextViewText(R.id.freq, capabilities.formatBandFreq(i));
            widgetView.addView(R.id.bands, band);
        }
        band = new RemoteViews(context.getPackageName(), R.layout.widget_delimeter);
        widgetView.addView(R.id.bands, band);

        band = new RemoteViews(context.getPackageName(), settings.isBassBoostEnabled() && isEnabled ? R.layout.widget_equalizer_band : R.layout.widget_equalizer_band_disabled);
        band.setProgressBar(R.id.pb, capabilities.getMaxBassBoostStrength(), settings.getBassBoost(), false);
        band.setTextViewText(R.id.freq, context.getString(R.string.widget_bass));
        widgetView.addView(R.id.bands, band);

        band = new RemoteViews(context.getPackageName(), settings.isVirtualizerEnabled() && isEnabled ? R.layout.widget_equalizer_band : R.layout.widget_equalizer_band_disabled);
        band.setProgressBar(R.id.pb, capabilities.getMaxVirtualizerStrength(), settings.getVirtualizer(), false);
        band.setTextViewText(R.id.freq, context.getString(R.string.widget_virtualizer));
        widgetView.addView(R.id.bands, band);

        band = new RemoteViews(context.getPackageName(), R.layout.widget_delimeter);
        widgetView.addView(R.id.bands, band);

        widgetView.setImageViewResource(R.id.toggle, isEnabled ? R.drawable.ic_widget_on : R.drawable.ic_widget_off);
        // Tapping the bar area opens MainActivity. Tapping the toggle broadcasts to this provider
        // with the update action and toggle_status set, and onReceive turns that into a state flip
        // and a redraw of all instances.
        Intent configIntent = new Intent(context, MainActivity.class);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
        Intent turnOnOffIntent = new Intent(context, LargeWidget.class);
        turnOnOffIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        turnOnOffIntent.putExtra("toggle_status", true);
        PendingIntent turnOnOffPendingIntent = PendingIntent.getBroadcast(context, 0, turnOnOffIntent, 0);

        widgetView.setOnClickPendingIntent(R.id.bands, configPendingIntent);
        widgetView.setOnClickPendingIntent(R.id.toggle, turnOnOffPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }
}
