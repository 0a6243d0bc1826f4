package com.belvotro.equalizer.device;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the device's equalizer, a Robolectric shadow: five bands centred at 60 Hz, 230 Hz,
 * 910 Hz, 3.6 kHz and 14 kHz (in mHz, as the Equalizer reports them) and a level range of -1500 to
 * 1500 mB. Every other parameter is Robolectric's, so levels set on a band read back as set.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    private static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    private static final short MIN_LEVEL = -1500;
    private static final short MAX_LEVEL = 1500;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
        int code = param.getInt(0);

        if (code == Equalizer.PARAM_LEVEL_RANGE && param.limit() == 4) {
            byte[] min = AudioEffect.shortToByteArray(MIN_LEVEL);
            byte[] max = AudioEffect.shortToByteArray(MAX_LEVEL);
            return Optional.of(ByteBuffer.wrap(new byte[]{min[0], min[1], max[0], max[1]}));
        }
        if (code == Equalizer.PARAM_CENTER_FREQ && param.limit() == 8) {
            int band = param.getInt(4);
            if (band >= 0 && band < CENTER_FREQS.length) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTER_FREQS[band])));
            }
        }
        return super.getDefaultParameter(parameter);
    }
}
