/*
 * Drives the lifecycle shared by the effect tabs. On resume the controls are refreshed, listeners
 * are attached, and then profile and status broadcasts are listened for. On pause listening stops,
 * and the current settings are pushed to the audio sessions and saved. Views are bound once the
 * fragment's view exists.
 */
package com.belvotro.equalizer.free.library.fragments;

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
 * Base for the equalizer and effect tabs. Subclasses supply data loading, view setup and
 * listeners; profile or status broadcasts trigger refreshUi.
 */
public abstract class BaseEffectFragment extends Fragment {
	
	protected BroadcastReceiver statusReceiver;
	
	public BaseEffectFragment() {
		// One receiver per fragment instance, so the same object can be registered in onResume and
		// removed in onPause.
		statusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshUi();
			}
		};
	}

	protected abstract void syncControlsFromEngine();
	protected abstract void bindViews();
	protected abstract void attachListeners();

	public void refreshUi() {
		syncControlsFromEngine();
		updateEnabledState();
	}

	/**
	 * Needs an attached activity, since it goes through getActivity().
	 */
	public EqualizerSettings getSettings() {
		return EffectManager.getSettings(getActivity().getApplicationContext());
	}

    /**
     * saveSettings is passed on to EffectManager, and onPause passes true. The enabled state of
     * the controls is updated after the sessions are told.
     */
    public void notifySettingsChanged(boolean saveSettings) {
        EffectManager.applySettingsToSessions(getActivity().getApplicationContext(), saveSettings);
        updateEnabledState();
    }

    protected abstract void updateEnabledState();

    /**
     * Stops listening for broadcasts, then reapplies settings to sessions and saves them to the
     * selected profile.
     */
    @Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
		notifySettingsChanged(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUi();
        attachListeners();
		IntentFilter intentFilter = new IntentFilter();
		// Both actions lead to the same refreshUi call. The receiver is registered only between
		// onResume and onPause.
		intentFilter.addAction("equalizer.profile.changed");
		intentFilter.addAction("equalizer.status.changed");
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		lbm.registerReceiver(statusReceiver, intentFilter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
	}
}
