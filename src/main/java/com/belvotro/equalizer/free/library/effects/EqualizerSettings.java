/*
 * Holds one set of audio effect values: band levels, bass boost, virtualizer, reverb, le and
 * balance, with an enabled flag for each effect except reverb. toJson and loadJson map the fields
 * to and from a flat JSON object with fixed keys, and toString and loadFromString wrap that object
 * as text, so both directions must change together.
 */
package com.belvotro.equalizer.free.library.effects;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqualizerSettings {

	private int bands[];
	private int bassBoost = 0;
	private boolean bassBoostEnabled = false;
	private int virtualizer = 0;
	private boolean virtualizerEnabled = false;
	private short reverb = 0;
    private boolean equalizerEnabled = false;
    private int le = 0;
    private boolean leEnabled = false;
    /**
     * The default of 1000 is repeated in loadJson for JSON without a balance key, so the two
     * places must agree.
     */
    private int balance = 1000;
    private boolean balanceEnabled = false;

	public EqualizerSettings() {}
	
	/**
	 * An effect is enabled only when its strength is positive, and the equalizer only when a band
	 * array is given. The array is kept as passed, not copied. Reverb, le and balance keep their
	 * defaults.
	 */
	public EqualizerSettings(int bb, int vs, int[] b) {
		if (bb > 0) {
			bassBoostEnabled = true;
		}
		bassBoost = bb;

		if (vs > 0) {
			virtualizerEnabled = true;
		}
		virtualizer = vs;

		if (b != null) {
			equalizerEnabled = true;
			bands = b;
		}
	}

	public EqualizerSettings(JSONObject json) {
		loadJson(json);
	}

	public void setVirtualizer(int vs) {
		virtualizer = vs;
	}

	public int getBalance() { return balance; }

	public int getBassBoost() { return bassBoost; }

	/**
	 * A missing array or an out-of-range index reads as 0 instead of throwing; for example, index
	 * 5 of a five-band array gives 0.
	 */
	public int getBand(int index) {
		if (bands == null || index < 0 || index >= bands.length) {
			return 0;
		}
		return bands[index];
	}

	/**
	 * Returns the internal array itself, possibly null, so writes to it change these settings.
	 */
	public int[] getBands() {
		return bands;
	}

	/**
	 * A null bands field is written as an empty equalizer_bands array. A JSONException ends the
	 * writing early, and the keys already put are still returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("bass_boost_enabled", bassBoostEnabled);
			json.put("bass_boost", bassBoost);
			json.put("virtualizer_enabled", virtualizerEnabled);
			json.put("virtualizer", virtualizer);
			json.put("reverb", reverb);

            json.put("equalizer_enabled", equalizerEnabled);
            json.put("le", le);
            json.put("le_enabled", leEnabled);

            json.put("balance", balance);
            json.put("balance_enabled", balanceEnabled);

			JSONArray jsonArray = new JSONArray();
			if (bands != null) {
				for (int i = 0; i < bands.length; i++) {
					jsonArray.put(bands[i]);
				}
			}
			json.put("equalizer_bands", jsonArray);
		} catch (JSONException e) {
			// nothing to do
		}
		return json;
	}

    public int getLe() {
        return le;
    }

    public short getReverb() {
	    return reverb;
    }

	public int getVirtualizer() {
		return virtualizer;
	}

    public boolean isBalanceEnabled() { return balanceEnabled; }

	public boolean isBassBoostEnabled() {
		return bassBoostEnabled;
	}

    public boolean isEqualizerEnabled() {
        return equalizerEnabled;
    }

    public boolean isLeEnabled() {
        return leEnabled;
    }

    public boolean hasReverb() {
        return reverb != 0;
    }

    public boolean isVirtualizerEnabled() {
		return virtualizerEnabled;
	}

	/**
	 * Load settings from a JSON object into the current instance.
	 */
	public void loadJson(JSONObject json) {
		// Keys are read in order, and the first missing or mistyped required key throws. The
		// fields before it are updated, and the rest, including bands, stay as they were. Only
		// balance and balance_enabled may be absent.
		try {
			bassBoostEnabled = json.getBoolean("bass_boost_enabled");
			bassBoost = json.getInt("bass_boost");
			virtualizerEnabled = json.getBoolean("virtualizer_enabled");
			virtualizer = json.getInt("virtualizer");
			// The int is narrowed to short, so values outside the short range wrap.
			reverb = (short) json.getInt("reverb");

			equalizerEnabled = json.getBoolean("equalizer_enabled");
            leEnabled = json.getBoolean("le_enabled");
			le = json.getInt("le");

			if (json.has("balance")) {
				balance = json.getInt("balance");
			} else {
				balance = 1000;
			}

			if (json.has("balance_enabled")) {
				balanceEnabled = json.getBoolean("balance_enabled");
			} else {
				balanceEnabled = false;
			}

			JSONArray jsonArray = json.getJSONArray("equalizer_bands");
			// The array is replaced, not merged, so a JSON list of three values leaves three bands
			// even if five were set before.
			bands = new int[jsonArray.length()];
	        for (int i = 0; i < jsonArray.length(); i++) {
	        	  bands[i] = jsonArray.getInt(i);
	        }
		} catch (JSONException e) {
			// nothing to do
		}
	}

	/**
	 * Load settings from a JSON string into the current instance.
	 */
	public void loadFromString(String json) {
		// Null or empty text leaves every field unchanged. Malformed JSON is only logged and also
		// leaves the fields unchanged.
		if (TextUtils.isEmpty(json)) {
			return;
		}

		try {
			loadJson(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setBalanceEnabled(boolean enabled) { balanceEnabled = enabled; }

    public void setBalance(int balance) { this.balance = balance; }

	public void setBassBoostEnabled(boolean enabled) {
		bassBoostEnabled = enabled;
	}

	public void setBassBoost(int bb) {
		bassBoost = bb;
	}

	/**
	 * Grows the array to index + 1 and copies the old values; new slots start at 0. Length 5 with
	 * index 6 gives length 7, and slot 5 is 0. A missing array grows from length 0.
	 */
	public void setBand(int index, int value) {
		if (this.bands == null) this.bands = new int[0];
		if (index + 1 > this.bands.length) {
			int[] tmp = new int [index + 1];
			System.arraycopy(this.bands, 0, tmp, 0, this.bands.length);
			this.bands = tmp;
		}
		bands[index] = value;
	}

    public void setEqualizerEnabled(boolean equalizerEnabled) {
        this.equalizerEnabled = equalizerEnabled;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public void setLeEnabled(boolean le) {
        this.leEnabled = le;
    }

    public void setReverb(short reverb) {
        this.reverb = reverb;
    }

	public void setVirtualizerEnabled(boolean enabled) {
		virtualizerEnabled = enabled;
	}

	/**
	 * Return a representation of settings as a String in JSON format.
	 */
	@Override
	public String toString() {
		return toJson().toString();
	}
}
