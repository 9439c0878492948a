/*
 * Checks the background service under Robolectric. Boot sends the boot broadcast, checks that the
 * receiver asked for IsBatteryService and creates it; the service then reads the battery and polls
 * it on the main looper. Tick advances two seconds of looper time to reach the next poll. Settings
 * are written to the default preferences before Boot, so the first read already sees them.
 */
package com.quavetor.isbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IsBatteryServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/** The phone's boot: the receiver starts the service, and the system creates it. */
	private void Boot() {
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IsBatteryService.class.getName(), started.getComponent().getClassName());
		// create alone is enough: the level is read at once, with no start command.
		Robolectric.buildService(IsBatteryService.class, started).create();
	}

	private void Tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void BootStartsTheServiceThatPollsEveryTwoSeconds() {
		AppLauncher.SendBattery(57, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		Boot();
		assertEquals(57, BatteryInfo.level);
		AppLauncher.SendBattery(56, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		// The next poll picks up the newer sticky broadcast.
		Tick();
		assertEquals(56, BatteryInfo.level);
	}

	@Test
	public void NotificationFollowsTheStatusBarSetting() {
		prefs.edit().putBoolean("showInStatusBar", true).commit();
		AppLauncher.SendBattery(57, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		Boot();
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification uses id 1 and the icon drawable named after the level.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(R.drawable.i57, notification.icon);
		// The RemoteViews is inflated so its text can be read.
		TextView text = notification.contentView.apply(context, null).findViewById(R.id.notificationText);
		// The text ends with a space after the temperature.
		assertEquals("Level:%57 31.5\u00B0C ", text.getText().toString());

		prefs.edit().putBoolean("showInStatusBar", false).commit();
		// The poll after the setting is cleared cancels the notification.
		Tick();
		assertNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void CriticalStateTurnsOffRadiosAndBackOnOnlyThoseItTurnedOff() {
		prefs.edit().putBoolean("criticalStateBehavior", true).putBoolean("closeWifi", true).putBoolean("closeBluetooth", true)
				.putBoolean("close3g", true).putInt("criticalBatteryLevel", 20).commit();
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		bluetooth.enable();
		AppLauncher.SendBattery(15, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		Boot();
		// One poll after boot turns wifi and bluetooth off.
		Tick();
		assertFalse(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());

		// An AC charger ends the critical state, and the next poll turns back on the radios the
		// service closed.
		AppLauncher.SendBattery(15, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		Tick();
		assertTrue(wifi.isWifiEnabled());
		assertTrue(bluetooth.isEnabled());

		// Radios that the user turns off are not turned back on.
		wifi.setWifiEnabled(false);
		bluetooth.disable();
		Tick();
		assertFalse(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
	}
}
