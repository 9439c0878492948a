/*
 * Builds the settings screen from the preferences XML resource; each preference writes its own
 * value when changed, so the activity holds no other logic.
 */
package com.quavetor.isbattery;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. Its preferences are stored in the default SharedPreferences, under the keys
 * that BatteryInfo.GetAppPreferences reads.
 */
public class PrefActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
