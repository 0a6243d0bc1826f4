/*
 * Shows the non-equalizer effects screen: bass boost, virtualizer, loudness and balance each get
 * an on/off switch and a seek bar, and a spinner picks a reverb preset. The overridden hooks split
 * the work. bindViews hides unsupported sections and finds the controls, and attachListeners wires
 * them. syncControlsFromEngine copies values from getSettings() into the controls, and
 * updateEnabledState decides which ones accept input. Changes flow back through listeners, which
 * write into getSettings() and call notifySettingsChanged(false), except when the spinner reports
 * an empty selection.
 */
package com.belvotro.equalizer.free;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.adapters.MapAdapter;
import com.belvotro.equalizer.free.library.effects.EffectCapabilities;
import com.belvotro.equalizer.free.library.fragments.BaseEffectFragment;

import belvotro.ui.balanceseekbar.BalanceSeekBar;

public class EffectFragment extends BaseEffectFragment {
	private SeekBar bassBoostSeekBar;
	private SeekBar virtualizerSeekBar;
	private SeekBar loudnessSeekBar;
	private BalanceSeekBar balanceSeekBar;
	private SwitchCompat bassBoostSwitch;
	private SwitchCompat virtualizerSwitch;
	private SwitchCompat loudnessSwitch;
	private SwitchCompat balanceSwitch;
	private Spinner reverbSpinner;
	/**
	 * Maps reverb preset keys to display names; positionOfKey and keyAt translate between a stored
	 * settings key and a spinner position.
	 */
	private MapAdapter<Short, String> reverbPresets;

	/**
	 * Sections for unsupported effects are set to GONE, which hides them but keeps their views in
	 * the hierarchy, so the lookups below still return those controls whatever the device
	 * supports.
	 */
	@Override
	protected void bindViews() {

		EffectCapabilities c = EffectCapabilities.getInstance();

		if (! c.isBassBoostSupported()) {
			getView().findViewById(R.id.bass_boost).setVisibility(View.GONE);
		}

		if (! c.isVirtualizerSupported()) {
			getView().findViewById(R.id.virtualizier).setVisibility(View.GONE);
		}

		if (!c.isLoudnessSupported()) {
			getView().findViewById(R.id.loudness).setVisibility(View.GONE);
		}

		if (! c.isReverbSupported()) {
			getView().findViewById(R.id.reverb).setVisibility(View.GONE);
		}

		if (! c.isDynamicsSupported()) {
			getView().findViewById(R.id.balance).setVisibility(View.GONE);
		}

		bassBoostSeekBar   = getView().findViewById(R.id.bass_boost_val);
		virtualizerSeekBar = getView().findViewById(R.id.virtualization_val);
		loudnessSeekBar = getView().findViewById(R.id.loudness_val);
		balanceSeekBar = getView().findViewById(R.id.balance_seekbar);
		reverbSpinner = getView().findViewById(R.id.reverb_val);

		bassBoostSwitch    = getView().findViewById(R.id.bass_boost_enabled);
		virtualizerSwitch  = getView().findViewById(R.id.virtualization_enabled);
		loudnessSwitch  = getView().findViewById(R.id.loudness_enabled);
		balanceSwitch  = getView().findViewById(R.id.balance_enabled);

		// Each seek bar's maximum comes from the reported capabilities, and the listeners store
		// progress unscaled; for example, with a maximum of 1000, dragging to the middle stores
		// 500.
		bassBoostSeekBar.setMax(c.getMaxBassBoostStrength());
		virtualizerSeekBar.setMax(c.getMaxVirtualizerStrength());
		loudnessSeekBar.setMax(c.getMaxPresetStrength());
		balanceSeekBar.setMax(c.getLevelRange());

		// The adapter is filled from the capability preset names, and its key order fixes which
		// spinner position maps to which reverb key.
		reverbPresets = new MapAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, EffectCapabilities.getInstance().getPresetNames(getActivity()));
		reverbSpinner.setAdapter(reverbPresets);
	}

	/**
	 * One instance of each listener type serves all controls of that type, and the listeners tell
	 * the controls apart by view id.
	 */
	@Override
	protected void attachListeners() {
		SeekListener seekListener = new SeekListener();
		CheckListener checkListener = new CheckListener();
		SpinnerListener spinnerListener = new SpinnerListener();

		if (bassBoostSeekBar != null)
			bassBoostSeekBar.setOnSeekBarChangeListener(seekListener);
		if (virtualizerSeekBar != null)
			virtualizerSeekBar.setOnSeekBarChangeListener(seekListener);
		if (loudnessSeekBar != null)
			loudnessSeekBar.setOnSeekBarChangeListener(seekListener);
		if (balanceSeekBar != null)
			balanceSeekBar.setOnSeekBarChangeListener(seekListener);

		if (bassBoostSwitch != null)
			bassBoostSwitch.setOnCheckedChangeListener(checkListener);
		if (virtualizerSwitch != null)
			virtualizerSwitch.setOnCheckedChangeListener(checkListener);
		if (loudnessSwitch != null)
			loudnessSwitch.setOnCheckedChangeListener(checkListener);
		if (balanceSwitch != null)
			balanceSwitch.setOnCheckedChangeListener(checkListener);

		if (reverbSpinner != null)
			reverbSpinner.setOnItemSelectedListener(spinnerListener);
	}

	/**
	 * Switches and the spinner follow only the global enabled flag, while each seek bar also needs
	 * its own effect turned on; with effects enabled but bass boost off, the bass boost switch
	 * stays usable and its seek bar is disabled.
	 */
	@Override
	protected void updateEnabledState() {
		boolean enabled = EffectCapabilities.getInstance().isEnabled(getContext());

		if (bassBoostSwitch != null)
			bassBoostSwitch.setEnabled(enabled);
		if (virtualizerSwitch != null)
			virtualizerSwitch.setEnabled(enabled);
		if (loudnessSwitch != null)
			loudnessSwitch.setEnabled(enabled);
		if (balanceSwitch != null)
			balanceSwitch.setEnabled(enabled);
		if (reverbSpinner != null)
			reverbSpinner.setEnabled(enabled);

		if (bassBoostSeekBar != null)
			bassBoostSeekBar.setEnabled(enabled && getSettings().isBassBoostEnabled());
		if (virtualizerSeekBar != null)
			virtualizerSeekBar.setEnabled(enabled && getSettings().isVirtualizerEnabled());
		if (loudnessSeekBar != null)
			loudnessSeekBar.setEnabled(enabled && getSettings().isLeEnabled());
		if (balanceSeekBar != null)
			balanceSeekBar.setEnabled(enabled && getSettings().isBalanceEnabled());
	}

	/**
	 * Copies stored values into the controls. If listeners are already attached, setChecked and
	 * setProgress fire them whenever a value actually changes. The listeners ignore fromUser, so
	 * they write the same value back and call notifySettingsChanged(false).
	 */
	@Override
	protected void syncControlsFromEngine() {
		if (bassBoostSwitch != null)
			bassBoostSwitch.setChecked(getSettings().isBassBoostEnabled());
		if (virtualizerSwitch != null)
			virtualizerSwitch.setChecked(getSettings().isVirtualizerEnabled());
		if (loudnessSwitch != null)
			loudnessSwitch.setChecked(getSettings().isLeEnabled());
		if (balanceSwitch != null)
			balanceSwitch.setChecked(getSettings().isBalanceEnabled());

		if (bassBoostSeekBar != null)
			bassBoostSeekBar.setProgress(getSettings().getBassBoost());
		if (virtualizerSeekBar != null)
			virtualizerSeekBar.setProgress(getSettings().getVirtualizer());
		if (loudnessSeekBar != null)
			loudnessSeekBar.setProgress(getSettings().getLe());
		if (balanceSeekBar != null)
			balanceSeekBar.setProgress(getSettings().getBalance());

		// positionOfKey turns the stored reverb key into the spinner position the adapter gave
		// that key.
		if (reverbSpinner != null)
			reverbSpinner.setSelection(reverbPresets.positionOfKey(getSettings().getReverb()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_effect, container, false);
	}

	/**
	 * All listeners are cleared before super.onDestroyView(), so no control callback reaches
	 * settings from here on.
	 */
	@Override
	public void onDestroyView() {
		if (bassBoostSeekBar != null)
			bassBoostSeekBar.setOnSeekBarChangeListener(null);
		if (virtualizerSeekBar != null)
			virtualizerSeekBar.setOnSeekBarChangeListener(null);
		if (loudnessSeekBar != null)
			loudnessSeekBar.setOnSeekBarChangeListener(null);
		if (balanceSeekBar != null)
			balanceSeekBar.setOnSeekBarChangeListener(null);

		if (bassBoostSwitch != null)
			bassBoostSwitch.setOnCheckedChangeListener(null);
		if (virtualizerSwitch != null)
			virtualizerSwitch.setOnCheckedChangeListener(null);
		if (loudnessSwitch != null)
			loudnessSwitch.setOnCheckedChangeListener(null);
		if (balanceSwitch != null)
			balanceSwitch.setOnCheckedChangeListener(null);

		if (reverbSpinner != null)
			reverbSpinner.setOnItemSelectedListener(null);

		super.onDestroyView();
	}

	/**
	 * Routes a seek bar's progress to the matching setting by view id; an unrecognised id changes
	 * no setting but still triggers the notification.
	 */
	public class SeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
				case R.id.bass_boost_val:
					getSettings().setBassBoost(progress);
					break;

				case R.id.virtualization_val:
					getSettings().setVirtualizer(progress);
					break;

				case R.id.loudness_val:
					getSettings().setLe(progress);
					break;

				case R.id.balance_seekbar:
					getSettings().setBalance(progress);
					break;
			}

			notifySettingsChanged(false);
		}

		/**
		 * Only the running progress value is used, so the start and end of a touch need no
		 * handling.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Routes a switch's checked state to the matching effect-enabled setting by view id, then
	 * notifies with false, as the seek bars do.
	 */
	public class CheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.bass_boost_enabled:
					getSettings().setBassBoostEnabled(isChecked);
					break;

				case R.id.virtualization_enabled:
					getSettings().setVirtualizerEnabled(isChecked);
					break;

				case R.id.loudness_enabled:
					getSettings().setLeEnabled(isChecked);
					break;

				case R.id.balance_enabled:
					getSettings().setBalanceEnabled(isChecked);
					break;
			}

			notifySettingsChanged(false);
		}
	}

	public class SpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// keyAt converts the chosen position back to the preset key, the inverse of the
			// positionOfKey lookup used when syncing.
			getSettings().setReverb(reverbPresets.keyAt(pos));
			notifySettingsChanged(false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Falls back to reverb key 0 and, unlike the other handlers, does not call
			// notifySettingsChanged.
			getSettings().setReverb((short) 0);
		}
	}

}
