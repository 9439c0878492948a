/*
 * Runs the app end to end under Robolectric. It posts a sticky battery broadcast built from system
 * properties, sends the boot broadcast and starts the service that the boot receiver asked for. It
 * then builds the manifest's launcher activity with window focus, fires due alarms, lets three
 * seconds of main-looper time pass and prints every TextView that has an id. The battery goes
 * first so that every later read finds it, and SendBattery and FireDueAlarms are shared with the
 * other tests.
 */
package com.quavetor.isbattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: `mvn -q test -Dtest=AppLauncher` with optional -Dlevel, -Dplugged, -Dhealth,
 * -Dtemperature (tenths of a degree C), -Dvoltage and -Dtechnology. It plays the phone's part
 * (the battery, the boot, the alarm clock, the window focus) and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void Start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Defaults: 57 percent, on battery, good health, 315 tenths (31.5 °C), 4200 mV and Li-ion.
		SendBattery(Integer.getInteger("level", 57), Integer.getInteger("plugged", 0),
				Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD), Integer.getInteger("temperature", 315),
				Integer.getInteger("voltage", 4200), System.getProperty("technology", "Li-ion"));

		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records the receiver's startService call but creates nothing, so the
		// recorded intent is used to build the service and deliver one start with start id 1.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(IsBatteryService.class, service).create().startCommand(0, 1);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launcher intent, so the entry activity need not be named here.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().windowFocusChanged(true).get();
		FireDueAlarms(context);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		PrintTextViews(activity.getWindow().getDecorView());
	}

	/** Sends the sticky ACTION_BATTERY_CHANGED that BatteryInfo reads. */
	public static void SendBattery(int level, int plugged, int health, int temperature, int voltage, String technology) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		// A scale of 100 makes the level a percentage as it stands.
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		battery.putExtra(BatteryManager.EXTRA_HEALTH, health);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
		battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, technology);
		battery.putExtra(BatteryManager.EXTRA_PRESENT, true);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
	}

	/** Fires every alarm that is due now, and lets the receivers run. */
	public static void FireDueAlarms(Context context) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
		for(ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Alarms set for later are left alone.
			if(alarm.getTriggerAtMs() <= System.currentTimeMillis())
				alarms.fireAlarm(alarm);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void PrintTextViews(View view) {
		// Views without an id are skipped, since getResourceEntryName has no name for NO_ID.
		if(view instanceof TextView && view.getId() != View.NO_ID)
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView)view).getText());
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				PrintTextViews(((ViewGroup)view).getChildAt(i));
	}
}
