/*
 * Probes the device once for the audio effects it offers and the range of its equalizer, then
 * serves those facts to sessions and the UI. A single instance is built when the class
 * initializes. Its constructor scans the effect descriptors and turns on dynamics by API level. It
 * then opens a temporary Equalizer on a fresh MediaPlayer's session to read the real band count,
 * center frequencies and level range, keeping five fixed bands when that fails. Reverb preset
 * names are filled lazily on first request, and the global on/off flag is read and written through
 * AppSettings on each call.
 */
package com.belvotro.equalizer.free.library.effects;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.util.Log;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.model.AppSettings;

import java.util.LinkedHashMap;

public class EffectCapabilities {
    /**
     * Each flag starts false and is set only by the constructor's descriptor scan or API check;
     * nothing in the constructor sets reverbSupported to true.
     */
    private boolean virtualizerSupported;
    private boolean bassBoostSupported;
    private boolean equalizerSupported;
    private boolean reverbSupported;
    private boolean dynamicsSupported;
    private boolean loudnessSupported;


    /**
     * Upper bounds for effect strengths, fixed at 1000 and never read from the device.
     */
    private int maxBassBoostStrength;
    private int maxVirtualizerStrength;
    private int maxPresetStrength;
    /**
     * Center frequencies in milliHertz, as Equalizer.getCenterFreq returns them, so 1000000 is 1
     * kHz; after construction its length always equals bandCount.
     */
    private int[] bandCenterFreqs;
    /**
     * Band gain bounds in millibels, defaulting to -1500 and 1500 (±15 dB) until the device's own
     * range replaces them.
     */
    private int minBandLevel;
    private int maxBandLevel;
    private int bandCount;

    /**
     * Maps reverb preset numbers 0 to 6 to display strings; stays null until loadPresetNames runs
     * while reverb is supported.
     */
    private LinkedHashMap<Short, String> presetNames;

    private static final EffectCapabilities instance = new EffectCapabilities();

    /**
     * Synchronized so concurrent callers build the map only once; the null check keeps later calls
     * from rebuilding it.
     */
    private synchronized void loadPresetNames(Context context) {
        if (this.reverbSupported && this.presetNames == null) {
            this.presetNames = new LinkedHashMap<>();
            this.presetNames.put((short) 0, context.getString(R.string.reverbpreset_none));
            this.presetNames.put((short) 1, context.getString(R.string.reverbpreset_smallroom));
            this.presetNames.put((short) 2, context.getString(R.string.reverbpreset_mediumroom));
            this.presetNames.put((short) 3, context.getString(R.string.reverbpreset_largeroom));
            this.presetNames.put((short) 4, context.getString(R.string.reverbpreset_mediumhall));
            this.presetNames.put((short) 5, context.getString(R.string.reverbpreset_largehall));
            this.presetNames.put((short) 6, context.getString(R.string.reverbpreset_plate));
        }
    }

    private EffectCapabilities() {
        int apiLevel = Build.VERSION.SDK_INT;

        virtualizerSupported = false;
        bassBoostSupported = false;
        equalizerSupported = false;
        reverbSupported = false;
        dynamicsSupported = false;
        loudnessSupported = false;

        maxBassBoostStrength = 1000;
        maxVirtualizerStrength = 1000;
        maxPresetStrength = 1000;
        bandCenterFreqs = new int[]{100000, 300000, 1000000, 3000000, 10000000};
        minBandLevel = -1500;
        maxBandLevel = 1500;

        bandCount = 5;

        // The MediaPlayer exists only to supply a valid audio session id for the temporary
        // Equalizer and is released at the end of the constructor.
        MediaPlayer mediaPlayer = new MediaPlayer();
        int sessionId = mediaPlayer.getAudioSessionId();

        // Each descriptor's type UUID is matched against the known effect types; loudness counts
        // only on API 19 and up, where LoudnessEnhancer exists.
        for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
            if (descriptor.type.equals(AudioEffect.EFFECT_TYPE_VIRTUALIZER)) {
                this.virtualizerSupported = true;
            } else if (descriptor.type.equals(AudioEffect.EFFECT_TYPE_BASS_BOOST)) {
                this.bassBoostSupported = true;
            } else if (descriptor.type.equals(AudioEffect.EFFECT_TYPE_EQUALIZER)) {
                this.equalizerSupported = true;
            } else if (descriptor.type.equals(AudioEffect.EFFECT_TYPE_PRESET_REVERB)) {
                // reverb is left unsupported
            } else if (apiLevel >= Build.VERSION_CODES.KITKAT && descriptor.type.equals(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER)) {
                this.loudnessSupported = true;
            }
        }

        // Dynamics processing is assumed available from API 28 on, without checking the
        // descriptors.
        if (apiLevel >= Build.VERSION_CODES.P) {
            this.dynamicsSupported = true;
        }

        if (isEqualizerSupported()) {
            Equalizer tempEq = null;

            try {
                tempEq = new Equalizer(0, sessionId);

                // Device values overwrite the defaults one by one; if a call throws, the fields
                // keep whatever was assigned before the failure.
                this.bandCount = tempEq.getNumberOfBands();
                this.bandCenterFreqs = new int[this.bandCount];

                for (int i = 0; i < this.bandCount; ++i) {
                    this.bandCenterFreqs[i] = tempEq.getCenterFreq((short) i);
                }

                // Index 0 is the lowest and index 1 the highest band level, in millibels.
                short[] levelRange = tempEq.getBandLevelRange();
                this.minBandLevel = levelRange[0];
                this.maxBandLevel = levelRange[1];

            } catch (IllegalStateException e) {
                Log.e("AudioScopes", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioScopes", e.toString());
            } catch (UnsupportedOperationException e) {
                Log.e("AudioScopes", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioScopes", e.toString());
            } finally {
                // Runs on success and failure alike; if the Equalizer constructor threw, tempEq is
                // still null and nothing is released.
                if (tempEq != null) {
                    tempEq.release();
                }
            }
        }

        mediaPlayer.release();
    }

    public static synchronized EffectCapabilities getInstance() {
        return instance;
    }

    public int getBandCenterFreq(int band) {
        // A band at or past bandCount yields 0, which formatBandFreq shows as n/a.
        return band < this.bandCount ? this.bandCenterFreqs[band] : 0;
    }

    public int[] getBandCenterFreqs() {
        return this.bandCenterFreqs;
    }

    /**
     * Converts milliHertz to a label: 300000 becomes 300 and gives 300Hz, while 3000000 becomes
     * 3000, reaches 1000 and gives 3Khz. Integer division truncates, so 1500000 shows as 1Khz.
     */
    public String formatBandFreq(int band) {
        int freq = this.getBandCenterFreq(band);

        if (freq == 0) {
            return "n/a";
        } else {
            int freqDiv = freq / 1000;
            String frequencySuf = "Hz";

            if (freqDiv >= 1000) {
                freqDiv /= 1000;
                frequencySuf = "Khz";
            }

            return Integer.toString(freqDiv) + frequencySuf;
        }
    }

    /**
     * A fixed 2000 regardless of the probed minBandLevel and maxBandLevel.
     */
    public int getLevelRange() {
        return 2000;
    }

    public int getMaxBandLevel() {
        return this.maxBandLevel;
    }

    public int getMaxBassBoostStrength() {
        return this.maxBassBoostStrength;
    }

    public int getMaxPresetStrength() {
        return this.maxPresetStrength;
    }

    public int getMaxVirtualizerStrength() {
        return this.maxVirtualizerStrength;
    }

    public int getMinBandLevel() {
        return this.minBandLevel;
    }

    /**
     * Returns null while reverb is unsupported; the context supplies the localized names on first
     * use.
     */
    public LinkedHashMap<Short, String> getPresetNames(Context context) {
        this.loadPresetNames(context);
        return this.presetNames;
    }

    public boolean isDynamicsSupported() {
        return this.dynamicsSupported;
    }

    public boolean isBassBoostSupported() {
        return this.bassBoostSupported;
    }

    /**
     * Read from AppSettings on every call, so a value stored through setEnabled is seen at once.
     */
    public boolean isEnabled(Context context) {
        return AppSettings.getBoolean("enabled",
                AppSettings.DEFAULT_ENABLED, context);
    }

    public boolean isEqualizerSupported() {
        return this.equalizerSupported;
    }

    public boolean isLoudnessSupported() {
        return this.loudnessSupported;
    }

    public boolean isReverbSupported() {
        return this.reverbSupported;
    }

    public boolean isVirtualizerSupported() {
        return this.virtualizerSupported;
    }

    public void setEnabled(boolean value, Context context) {
        AppSettings.putBoolean("enabled", value, context);
    }
}
