/*
 * Saves the chosen list entry as an int by parsing its string value, and reads it back by
 * formatting the stored int, so "35" is kept as 35 and shown again as "35".
 */
package com.quavetor.isbattery;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list of numbers that is stored as an int, since BatteryInfo reads criticalBatteryLevel with
 * getInt.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ListPreference asks for the stored value only when one is stored, so the default is unused.
	 */
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return String.valueOf(getPersistedInt(0));
	}

	@Override
	protected boolean persistString(String value) {
		// Every entry value must be a decimal integer, or parseInt throws NumberFormatException.
		return persistInt(Integer.parseInt(value));
	}
}
