package com.belvotro.equalizer.free.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.library.effects.EqualizerSettings;

/**
 * Base for settings screens. Subclasses supply data loading, view setup and listeners; profile or
 * status broadcasts trigger refreshUi.
 */
public abstract class SettingsFragment extends Fragment {
	
	protected BroadcastReceiver statusReceiver;
	
	public SettingsFragment() {
		statusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshUi();
			}
		};
	}

	protected abstract void loadData();
	protected abstract void initViews();
	protected abstract void registerListeners();

	public void refreshUi() {
		// Data is loaded before views update, so views never show stale settings.
		loadData();
		updateViews();
	}

	public EqualizerSettings getSettings() {
		return EffectManager.getSettings(t().getApplicationContext());
	}

    public void applyEnabled(boolean enabled) {
        EffectManager.applySettingsToSessions(t().getApplicationContext(), enabled);
        updateViews();
    }

    protected abstract void updateViews();

    /**
     * Stops listening for broadcasts, then reapplies settings to sessions with enabled set to
     * true.
     */
    @Override
	public void F0() {
		super.F0();
		LocalBroadcastManager.getInstance(t()).unregisterReceiver(statusReceiver);
		applyEnabled(true);
	}

	@Override
	public void K0() {
		super.K0();
		// The refresh runs before listeners and the receiver are registered, so the initial load
		// triggers neither.
		refreshUi();
        registerListeners();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("equalizer.profile.changed");
		intentFilter.addAction("equalizer.status.changed");
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(t());
		lbm.registerReceiver(statusReceiver, intentFilter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}
}
