/*
 * Tests the JSON form and band array of EqualizerSettings: a full round trip through toJson and
 * the JSON constructor, how loadJson handles removed or empty keys, and how setBand grows the band
 * array.
 */
package com.belvotro.equalizer.free;

import com.belvotro.equalizer.free.library.effects.EqualizerSettings;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class EqualizerSettingsTest extends AppTestBase {

    @Test
    public void jsonRoundTripKeepsEverySetting() {
        EqualizerSettings settings = new EqualizerSettings(300, 200, new int[]{100, -200, 300});
        settings.setLe(450);
        settings.setLeEnabled(true);
        settings.setReverb((short) 3);
        settings.setBalance(1300);
        settings.setBalanceEnabled(true);

        EqualizerSettings copy = new EqualizerSettings(settings.toJson());

        // Comparing toString output checks in one step every field it prints. The band read
        // confirms that the array itself survived the round trip.
        assertEquals(settings.toString(), copy.toString());
        assertEquals(-200, copy.getBand(1));
    }

    @Test
    public void missingBalanceKeysFallBackAndAMissingRequiredKeyKeepsTheRest() throws Exception {
        EqualizerSettings settings = new EqualizerSettings(300, 200, new int[]{100, -200, 300});
        settings.setBalance(1300);
        settings.setBalanceEnabled(true);
        JSONObject json = settings.toJson();
        json.remove("balance");
        json.remove("balance_enabled");

        // With both balance keys gone, loadJson falls back to the centre value 1000 and off,
        // rather than keeping 1300 and true.
        settings.loadJson(json);
        assertEquals(1000, settings.getBalance());
        assertFalse(settings.isBalanceEnabled());

        // Without the virtualizer key, loadJson still reads the other keys: bass boost becomes
        // 900, and the empty band array leaves the three stored bands in place.
        json.remove("virtualizer");
        json.put("bass_boost", 900);
        json.put("equalizer_bands", new org.json.JSONArray());
        settings.loadJson(json);
        assertEquals(900, settings.getBassBoost());
        assertEquals(3, settings.getBands().length);
    }

    @Test
    public void settingABandWithoutStoredBandsGrowsAnEmptyArray() {
        EqualizerSettings settings = new EqualizerSettings();
        // On a settings object with no bands, setting index 2 creates an array just long enough to
        // hold it, so the length is 3.
        settings.setBand(2, 300);

        assertEquals(3, settings.getBands().length);
        assertEquals(300, settings.getBand(2));
    }
}
