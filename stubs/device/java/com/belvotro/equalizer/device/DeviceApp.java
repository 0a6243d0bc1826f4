package com.belvotro.equalizer.device;

import android.media.audiofx.AudioEffect;

import com.belvotro.equalizer.free.EqualizerApp;

import org.robolectric.shadows.ShadowAudioEffect;

import java.util.UUID;

/**
 * Stand-in for the device under Robolectric: the app's own application, started on a device that
 * offers an equalizer, bass boost, virtualizer, loudness enhancer and preset reverb. Robolectric
 * forgets the effects after each test, so they are offered again at every start, before the app
 * first asks for them.
 */
public class DeviceApp extends EqualizerApp {
    private static final UUID[] EFFECT_TYPES = {
            AudioEffect.EFFECT_TYPE_EQUALIZER,
            AudioEffect.EFFECT_TYPE_BASS_BOOST,
            AudioEffect.EFFECT_TYPE_VIRTUALIZER,
            AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER,
            AudioEffect.EFFECT_TYPE_PRESET_REVERB,
    };

    @Override
    public void onCreate() {
        for (UUID type : EFFECT_TYPES) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(),
                    type.toString(), AudioEffect.EFFECT_INSERT, "device", "device"));
        }
        super.onCreate();
    }
}
