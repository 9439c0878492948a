/*
 * Tests BatteryInfo's static state directly. Read posts a sticky battery broadcast and runs
 * GetBatteryInformation on it, while the other steps set the static fields by hand and call
 * CalculateRemainingTime or SetBatteryAnimValues to check one rule at a time.
 */
package com.quavetor.isbattery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every reading uses scale 100, good health, 31.5 °C, 4200 mV and Li-ion, so only the level
	 * and the power source vary.
	 */
	private void Read(int level, int plugged) {
		AppLauncher.SendBattery(level, plugged, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		BatteryInfo.GetBatteryInformation(context);
	}

	@Test
	public void RemainingTimeRules() {
		// The first change after a reset only arms the clock; the second starts it.
		Read(57, 0);
		assertEquals("...", BatteryInfo.remainingTime);
		Read(56, 0);
		assertTrue(BatteryInfo.firstmillis > 0);
		assertEquals("...", BatteryInfo.remainingTime);

		// Two timed steps of 60 s and 120 s at level 40 give 90 s x 40 = 1 h.
		BatteryInfo.level = 40;
		BatteryInfo.oldLevel = 40;
		BatteryInfo.millis = 60000;
		BatteryInfo.oldMillis = 120000;
		BatteryInfo.CalculateRemainingTime(context);
		assertEquals("1h 0m 0s", BatteryInfo.remainingTime);
		// A day or more shows in hours: 37.5 min x 40 = 25 h.
		BatteryInfo.millis = BatteryInfo.oldMillis = 2250000;
		BatteryInfo.CalculateRemainingTime(context);
		assertEquals("25h 0m 0s", BatteryInfo.remainingTime);

		// At level 1 the remaining time gives way to the string asking for the charger.
		BatteryInfo.level = 1;
		BatteryInfo.CalculateRemainingTime(context);
		assertEquals(context.getString(R.string.plugthecharger), BatteryInfo.remainingTime);

		// A power source gives the charging string and discards the timing history.
		Read(55, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals(context.getString(R.string.charging), BatteryInfo.remainingTime);
		Read(55, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals(0, BatteryInfo.firstmillis);
	}

	@Test
	public void HistoryShiftsOneSlotWhenTheHourChanges() {
		// Stores currentHour one hour behind the clock (hour 0 gives 23), so the next call sees an
		// hour change.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("levelByHour", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24")
				.putInt("currentHour", (hour + 23) % 24).commit();
		BatteryInfo.level = 50;
		BatteryInfo.SetBatteryAnimValues(context);
		// The oldest value, 1, drops out, each slot moves down one, and the current level fills
		// slot 23.
		assertArrayEquals(new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 50 }, BatteryInfo.levelByHour);

		// Within the same hour only the current slot changes.
		BatteryInfo.level = 49;
		BatteryInfo.SetBatteryAnimValues(context);
		// Slot 22 still holds the value shifted in before.
		assertEquals(24, BatteryInfo.levelByHour[22]);
		assertEquals(49, BatteryInfo.levelByHour[23]);
	}
}
