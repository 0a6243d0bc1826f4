/*
 * Builds one vertical seek bar per equalizer band reported by EffectCapabilities and keeps each
 * bar in step with the stored band levels. Seek bar progress runs from 0 to maxLevel minus
 * minLevel. minLevel is added when a band is written to getSettings() and subtracted when it is
 * read back. Each BandHolder is its band's change listener and also formats that band's value
 * label. A single switch turns the whole equalizer on or off.
 */
package com.belvotro.equalizer.free;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.effects.EffectCapabilities;
import com.belvotro.equalizer.free.library.fragments.BaseEffectFragment;
import com.belvotro.equalizer.free.widget.VerticalSeekBar;

public class EqualizerFragment extends BaseEffectFragment {
	private BandHolder[] bandViews;
	private int maxLevel;
	private int minLevel;
	private LinearLayout bandContainer;
	private SwitchCompat enableSwitch;

	/**
	 * Treats level as hundredths of a dB. With the sign, 1500 becomes "+15.0db" and -250 becomes
	 * "-2.5db". Without it, integer division truncates toward zero, so -250 becomes "-2db". A plus
	 * is prefixed for any positive level in both modes, and the one-decimal form uses the default
	 * locale's separator.
	 */
	private String formatLevelText(int level, boolean addSign) {
		String text;

		if (addSign) {
			text = String.format("%sdb", String.format("%.1f", ((double) level / 100)));
		} else {
			text = String.format("%sdb", Integer.toString(level / 100));

		}

		if (level > 0) {
			text = "+" + text;
		}

		return text;
	}

	private String formatLevel(int level) {
		return formatLevelText(level, true);
	}

	@Override
	protected void bindViews() {
		EffectCapabilities c = EffectCapabilities.getInstance();

		//if equalizer not supported, exit
		if (! c.isEqualizerSupported()) return;

		// The early return above leaves bandViews and enableSwitch null, so the other hooks skip
		// all band and switch work.
		int[] freqs = c.getBandCenterFreqs();

		maxLevel = c.getMaxBandLevel();
		minLevel = c.getMinBandLevel();

		((TextView) getView().findViewById(R.id.min)).setText(formatLevelText(minLevel, false));
		((TextView) getView().findViewById(R.id.max)).setText(formatLevelText(maxLevel, false));

		// Bars start at progress 0, so the span becomes the maximum; for minLevel -1500 and
		// maxLevel 1500 the range is 3000, and level 0 sits at progress 1500.
		int range = maxLevel - minLevel;

		//create band views
		bandViews = new BandHolder[freqs.length];
		bandContainer = getView().findViewById(R.id.equalizer_bands);

		for (int h = 0; h < freqs.length; h++) {

			// Each inflate attaches a band layout to the container, and getChildAt(h) assumes the
			// container held no children before the loop, so child h is the band just added.
			View.inflate(getActivity(), R.layout.equalizer_band, bandContainer);
			LinearLayout v = (LinearLayout) bandContainer.getChildAt(h);

			bandViews[h] = new BandHolder(h,
					v.findViewById(R.id.band_title),
					v.findViewById(R.id.band_value),
					v.findViewById(R.id.band_seekbar));

			bandViews[h].bandSeekBar.setMax(range);
			bandViews[h].titleView.setText(c.formatBandFreq(h));
		}

		enableSwitch = getView().findViewById(R.id.equalizer_enabled);
	}

	@Override
	protected void attachListeners() {
		if (enableSwitch != null) enableSwitch.setOnCheckedChangeListener
				(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						getSettings().setEqualizerEnabled(isChecked);
						// This switch notifies with true, while band drags pass false.
						notifySettingsChanged(true);
					}
				});
	}

	/**
	 * Band seek bars need both the global enabled flag and the equalizer setting, while the switch
	 * follows only the global flag.
	 */
	@Override
	protected void updateEnabledState() {
		boolean enabled = EffectCapabilities.getInstance().isEnabled(getContext());

		if (enableSwitch != null)
			enableSwitch.setEnabled(enabled);

		if (bandViews != null) {
			for (int h = 0; h < bandViews.length; h++) {
				bandViews[h].bandSeekBar.setEnabled(enabled && getSettings().isEqualizerEnabled());
			}
		}
	}

	@Override
	protected void syncControlsFromEngine() {
		//set current band lvl
		if (bandViews != null) {
			for (int h = 0; h < bandViews.length; h++) {
				// Subtracting minLevel turns a stored level into progress; with minLevel -1500, a
				// stored -300 becomes progress 1200.
				bandViews[h].setBandLevel(getSettings().getBand(h) - minLevel);
			}
		}

		if (enableSwitch != null) enableSwitch.setChecked(getSettings().isEqualizerEnabled());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_equalizer, container, false);
	}

	/**
	 * The band seek bars get their listener only through setBandLevel, so a band reacts to drags
	 * only after syncControlsFromEngine has run once.
	 */
	public class BandHolder implements SeekBar.OnSeekBarChangeListener {
		public int bandIndex;
		public TextView titleView;
		public TextView valueView;
		public VerticalSeekBar bandSeekBar;
		/**
		 * Caches the shown label, so setText runs only when the formatted text changes, for
		 * example not between 1501 and 1504, which both format as "+15.0db".
		 */
		protected String lastText = "";

		public BandHolder(int index, TextView title, TextView value, VerticalSeekBar seekBar) {
			this.bandIndex = index;
			this.titleView = title;
			this.valueView = value;
			this.bandSeekBar = seekBar;
		}

		public void setBandLevel(int level) {
			if (bandSeekBar == null) return;

			// Detaching the listener keeps this programmatic setProgress from writing the value
			// back to settings and notifying. The label is then updated here because the listener
			// did not run.
			bandSeekBar.setOnSeekBarChangeListener(null);
			bandSeekBar.setProgress(level);
			bandSeekBar.setOnSeekBarChangeListener(this);

			updateValueText(level);
		}

		public void updateValueText(int progress) {
			String text = formatLevel(progress + minLevel);

			if (!lastText.equals(text)) {
				lastText = text;
				this.valueView.setText(text);
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Converts progress back to an absolute level; progress 1200 with minLevel -1500
			// stores -300.
			getSettings().setBand(bandIndex, progress + minLevel);
			notifySettingsChanged(false);

			updateValueText(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

}
