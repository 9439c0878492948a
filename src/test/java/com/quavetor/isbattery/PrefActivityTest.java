/*
 * Checks that values set through the real settings screen reach BatteryInfo on its next read.
 */
package com.quavetor.isbattery;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.BatteryManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private PrefActivity Open() {
		return Robolectric.buildActivity(PrefActivity.class).setup().get();
	}

	@Test
	public void TickingFahrenheitConvertsTheNextReading() {
		// The battery is posted first, since GetBatteryInformation reads the sticky broadcast.
		AppLauncher.SendBattery(57, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		((CheckBoxPreference)Open().findPreference("useFarenheit")).setChecked(true);
		// The next read converts: 31.5 °C × 1.8 + 32 = 88.7 °F.
		BatteryInfo.GetBatteryInformation(context);
		assertEquals(88.7f, BatteryInfo.temperature, 0.001f);
	}

	@Test
	public void CriticalLevelIsStoredAsAnIntAndTheScreenOpensAgain() {
		AppLauncher.SendBattery(57, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		ListPreference level = (ListPreference)Open().findPreference("criticalBatteryLevel");
		// A fresh screen shows 20 for the critical level.
		assertEquals("20", level.getValue());
		level.setValue("35");
		// IntListPreference stored the choice as an int, so getInt reads it.
		assertEquals(35, PreferenceManager.getDefaultSharedPreferences(context).getInt("criticalBatteryLevel", 0));
		BatteryInfo.GetBatteryInformation(context);
		assertEquals(35, BatteryInfo.criticalBatteryLevel);
		// Reopening the screen reads the stored int back as "35" for the list.
		assertEquals("35", ((ListPreference)Open().findPreference("criticalBatteryLevel")).getValue());
	}
}
