/*
 * Wraps the platform audio effects attached to one audio session: an equalizer, virtualizer, bass
 * boost, loudness enhancer, preset reverb, and a dynamics processor used as a left/right balance.
 * The constructor creates each effect that the shared EffectCapabilities reports as supported. An
 * effect that fails to construct is logged and left null, and every setter skips null effects.
 * applySettings is the main entry point: it compares incoming settings with a private copy of the
 * last applied ones and calls only the setters whose values changed. After release the setters do
 * nothing.
 */
package com.belvotro.equalizer.free.library.effects;

import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class EffectSession {
    /**
     * Each effect field is null when the effect is unsupported, when its constructor threw, or
     * after release.
     */
    private Equalizer equalizer;

    private Virtualizer virtualizer;
    private BassBoost bassBoost;
    private LoudnessEnhancer loudnessEnhancer;

    private PresetReverb presetReverb;
    private DynamicsProcessing dynamicsProcessing;

    /**
     * Private copy of the settings last applied; while it is null, the next applySettings pushes
     * every value and setEffectsEnabled applies its flag to all effects unconditionally.
     */
    protected EqualizerSettings settings;
    /**
     * Static, so every session shares one capabilities reference, fetched when the first session
     * is constructed.
     */
    private static EffectCapabilities capabilities;
    private int sessionId;
    private Date createdAt;

    public EffectSession(int sessionId, String label) {
        int apiLevel = Build.VERSION.SDK_INT;

        // Creation time, reported to EffectManager through getSessionInfos.
        createdAt = Calendar.getInstance().getTime();

        if (capabilities == null) {
            capabilities = EffectCapabilities.getInstance();
        }

        this.sessionId = sessionId;
        this.label = label;

        if (capabilities.isEqualizerSupported()) {
            try {
                // Priority 100 is passed to every effect constructor that takes a priority;
                // LoudnessEnhancer takes only the session id.
                equalizer = new Equalizer(100, sessionId);
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }

        if (capabilities.isVirtualizerSupported()) {
            try {
                virtualizer = new Virtualizer(100, sessionId);
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }

        if (capabilities.isBassBoostSupported()) {
            try {
                bassBoost = new BassBoost(100, sessionId);
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }

        // Loudness needs both the descriptor match and API 19, the level that added
        // LoudnessEnhancer.
        if (capabilities.isLoudnessSupported() && apiLevel >= Build.VERSION_CODES.KITKAT) {
            try {
                loudnessEnhancer = new LoudnessEnhancer(sessionId);
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }

        // EffectCapabilities never marks reverb supported, so presetReverb stays null and the
        // reverb setters do nothing.
        if (capabilities.isReverbSupported()) {
            try {
                presetReverb = new PresetReverb(100, 0);
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }

        // The config uses two channels and switches off the pre-EQ, multiband compressor, post-EQ
        // and limiter stages, leaving only per-channel input gain, which setDynamicsInputGain
        // drives.
        if (capabilities.isDynamicsSupported() && apiLevel >= Build.VERSION_CODES.P) {
            DynamicsProcessing.Config config = (new DynamicsProcessing.Config.Builder(
                    DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION /* variant */, 2 /* channelCount */,
                    false /* preEqInUse */, 0 /* preEqBandCount */,
                    false /* mbcInUse */, 0 /* mbcBandCount */,
                    false /* postEqInUse */, 0 /* postEqBandCount */,
                    false /* limiterInUse */)).build();

            this.dynamicsProcessing = new DynamicsProcessing(100, sessionId, config);
        }
    }

    /**
     * Compared by EffectManager to find older sessions with the same label; null means the session
     * has no label.
     */
    private String label;

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getLabel() {
        return label;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Releases the equalizer, virtualizer, bass boost, loudness, reverb and balance effects and
     * nulls them. Later setters for those effects then do nothing.
     */
    public void release() {
        if (equalizer != null) {
            equalizer.release();
        }

        if (virtualizer != null) {
            virtualizer.release();
        }

        if (bassBoost != null) {
            bassBoost.release();
        }

        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }

        if (presetReverb != null) {
            presetReverb.release();
        }

        if (dynamicsProcessing != null) {
            dynamicsProcessing.release();
        }

        // Clearing the fields means a repeated release call finds nothing to release again.
        equalizer = null;
        virtualizer = null;
        bassBoost = null;
        loudnessEnhancer = null;
        presetReverb = null;
        dynamicsProcessing = null;
    }

    /**
     * When the global flag is off, every effect is switched off through setEffectsEnabled and no
     * enable flag is compared. Strengths, loudness gain, reverb preset, balance and band levels
     * are still compared and applied in both cases, so they are already in place when effects come
     * back on. On the first call this.settings is null, so every setter runs.
     */
    public void applySettings(EqualizerSettings settings, boolean isGlobalEnabled) {
        if (!isGlobalEnabled) {
            setEffectsEnabled(isGlobalEnabled);
        } else {
            // Each enable flag is pushed only on the first call or when it differs from the last
            // applied copy.
            if (this.settings == null || settings.isBassBoostEnabled() != this.settings.isBassBoostEnabled()) {
                setBassBoostEnabled(settings.isBassBoostEnabled());
            }
            if (this.settings == null || settings.isVirtualizerEnabled() != this.settings.isVirtualizerEnabled()) {
                setVirtualizerEnabled(settings.isVirtualizerEnabled());
            }
            if (this.settings == null || settings.isEqualizerEnabled() != this.settings.isEqualizerEnabled()) {
                setEqualizerEnabled(settings.isEqualizerEnabled());
            }
            if (this.settings == null || settings.isLeEnabled() != this.settings.isLeEnabled()) {
                setLoudnessEnabled(settings.isLeEnabled());
            }
            if (this.settings == null || settings.hasReverb() != this.settings.hasReverb()) {
                setReverbEnabled(settings.hasReverb());
            }
            if (this.settings == null || settings.isBalanceEnabled() != this.settings.isBalanceEnabled()) {
                setDynamicsEnabled(settings.isBalanceEnabled());
            }
        }

        // Set other properties

        if (this.settings == null || settings.getBassBoost() != this.settings.getBassBoost()) {
            setBassBoostStrength(settings.getBassBoost());
        }
        if (this.settings == null || settings.getVirtualizer() != this.settings.getVirtualizer()) {
            setVirtualizerStrength(settings.getVirtualizer());
        }
        if (this.settings == null || settings.getLe() != this.settings.getLe()) {
            setLoudnessTargetGain(settings.getLe());
        }
        if (this.settings == null || settings.getReverb() != this.settings.getReverb()) {
            setReverbPreset(settings.getReverb());
        }
        if (this.settings == null || settings.getBalance() != this.settings.getBalance()) {
            setDynamicsInputGain(settings.getBalance());
        }

        // Loops over the device's band count, not the length of the settings array; bands missing
        // from the settings are set to level 0.
        int[] bandLevels = settings.getBands();
        int[] centerFreqs = capabilities.getBandCenterFreqs();

        for (int i = 0; i < centerFreqs.length; i++) {
            if (this.settings == null || settings.getBand(i) != this.settings.getBand(i)) {
                if (bandLevels != null && i < bandLevels.length) {
                    setBandLevel(i, bandLevels[i]);
                } else {
                    setBandLevel(i, 0);
                }
            }
        }

        // Keeps a new object rebuilt from JSON instead of the argument. EffectManager passes the
        // same shared settings object every time, so keeping that reference would make every later
        // comparison see no change.
        this.settings = new EqualizerSettings(settings.toJson());
    }

    /**
     * Below API 28, or once released, this does nothing.
     */
    public void setDynamicsEnabled(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && this.dynamicsProcessing != null) {
            this.dynamicsProcessing.setEnabled(enable);
        }
    }

    /**
     * Input 1000 is centered and gives 0 dB to both channels. For 1200, base is 200, so left
     * becomes -200 and right 0, and channel 0 gets -10 dB. For 700, base is -300, so left is 0 and
     * right is -300, and channel 1 gets -15 dB. Dividing by 20 makes each unit 0.05 dB.
     */
    public void setDynamicsInputGain(int inputGain) {
        int base = inputGain - 1000;
        // values above 1000 lower the left channel, values below 1000 lower the right channel
        int left = Math.max(base, 0);
        // Negating keeps the left gain at zero or below, so the balance only attenuates and never
        // boosts.
        left = Math.abs(left) * -1;
        int right = Math.min(base, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && this.dynamicsProcessing != null) {
            this.dynamicsProcessing.setInputGainbyChannel(0, left / 20f);
            this.dynamicsProcessing.setInputGainbyChannel(1, right / 20f);
        }
    }

    /**
     * Band and gain are narrowed to short, and gains are in millibels; a value the equalizer
     * rejects is logged and skipped.
     */
    public void setBandLevel(int band, int gain) {
        if (equalizer != null) {
            try {
                equalizer.setBandLevel((short) band, (short) gain);
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }

    public void setBassBoostEnabled(boolean enabled) {
        if (bassBoost != null) {
            try {
                bassBoost.setEnabled(enabled);
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }

    /**
     * Strength is narrowed to short, matching the 1000 maximum that EffectCapabilities reports.
     */
    public void setBassBoostStrength(int strength) {
        if (bassBoost != null) {
            try {
                bassBoost.setStrength((short) strength);
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }

    /**
     * Once settings have been applied, an effect is enabled only when both the flag and its own
     * setting are on. Turning the global switch on therefore leaves individually disabled effects
     * off.
     */
    public void setEffectsEnabled(boolean enabled) {
        if (this.settings == null) {
            setBassBoostEnabled(enabled);
            setVirtualizerEnabled(enabled);
            setEqualizerEnabled(enabled);
            setLoudnessEnabled(enabled);
            setReverbEnabled(enabled);
            setDynamicsEnabled(enabled);
        } else {
            setBassBoostEnabled(settings.isBassBoostEnabled() && enabled);
            setVirtualizerEnabled(settings.isVirtualizerEnabled() && enabled);
            setEqualizerEnabled(settings.isEqualizerEnabled() && enabled);
            setLoudnessEnabled(settings.isLeEnabled() && enabled);
            setReverbEnabled(settings.hasReverb() && enabled);
            setDynamicsEnabled(settings.isBalanceEnabled() && enabled);
        }
    }

    public void setEqualizerEnabled(boolean enabled) {
        if (equalizer != null) {
            try {
                equalizer.setEnabled(enabled);
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }

    public void setLoudnessEnabled(boolean enabled) {
        if (loudnessEnhancer != null) {
            try {
                loudnessEnhancer.setEnabled(enabled);
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }

    /**
     * The target gain is in millibels; the KITKAT guard matches the API level at which
     * LoudnessEnhancer exists.
     */
    public void setLoudnessTargetGain(int gain) {
        if (loudnessEnhancer != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    loudnessEnhancer.setTargetGain(gain);
                }
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setReverbEnabled(boolean enabled) {
        if (presetReverb != null) {
            try {
                presetReverb.setEnabled(enabled);
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }

    /**
     * PresetReverb preset numbers 0 to 6 run from none to plate, the same order as the names built
     * in EffectCapabilities.
     */
    public void setReverbPreset(short preset) {
        if (presetReverb != null) {
            try {
                presetReverb.setPreset(preset);
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }

    public void setVirtualizerEnabled(boolean enabled) {
        if (virtualizer != null) {
            try {
                virtualizer.setEnabled(enabled);
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }

    /**
     * Strength is narrowed to short before reaching the virtualizer, and any exception it raises
     * is logged and ignored.
     */
    public void setVirtualizerStrength(int strength) {
        if (virtualizer != null) {
            try {
                virtualizer.setStrength((short) strength);
            } catch (UnsupportedOperationException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalStateException e) {
                Log.e("AudioEffects", e.toString());
            } catch (IllegalArgumentException e) {
                Log.e("AudioEffects", e.toString());
            } catch (RuntimeException e) {
                Log.e("AudioEffects", e.toString());
            }
        }
    }
}
