/*
 * Drives the main screen under Robolectric. Each test builds the activity through setup and window
 * focus, plays the system's part with battery broadcasts, alarms, looper time and package
 * resolution, and then checks the text views, started intents and dialogs. The screen picks up
 * BatteryInfo's static values within a second of looper time, so tests advance the looper before
 * reading it. Every Open also counts as one launch for AppRater.
 */
package com.quavetor.isbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IsBatteryMainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private IsBatteryMainActivity Open() {
		return Robolectric.buildActivity(IsBatteryMainActivity.class).setup().windowFocusChanged(true).get();
	}

	private String Text(IsBatteryMainActivity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ScreenShowsTheBatteryThatTheScheduledAlarmReads() {
		AppLauncher.SendBattery(57, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		IsBatteryMainActivity activity = Open();

		ShadowAlarmManager alarms = shadowOf((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
		// Opening the screen scheduled a repeating alarm with a 60000 ms interval.
		assertEquals(60000, alarms.getScheduledAlarms().get(0).getIntervalMs());
		// Firing the due alarm reads the sticky battery sent above, and the second of looper time
		// lets the screen refresh.
		AppLauncher.FireDueAlarms(context);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals("Good", Text(activity, R.id.txtHealth));
		assertEquals(Color.GREEN, ((TextView)activity.findViewById(R.id.txtHealth)).getCurrentTextColor());
		assertEquals("4200mv", Text(activity, R.id.txtVoltage));
		assertEquals("Li-ion", Text(activity, R.id.txtTechno));
		// Temperature 315 arrives in tenths, giving 31.5 degrees.
		assertEquals("31.5\u00B0C", Text(activity, R.id.txtTemperature));
		// One reading does not start the remaining-time clock, so the placeholder stays.
		assertEquals("...", Text(activity, R.id.txtRemaining));
		assertEquals(512, ((BitmapDrawable)((ImageView)activity.findViewById(R.id.imgBattery)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void HealthCodesShowTheirWordAndColour() {
		IsBatteryMainActivity activity = Open();
		// Each row holds a health code, the expected string id and the expected colour. The rows
		// run in order, so the last row expects what the row before it left.
		int[][] cases = {
			{ BatteryManager.BATTERY_HEALTH_COLD, R.string.cold, Color.BLUE },
			{ BatteryManager.BATTERY_HEALTH_DEAD, R.string.dead, Color.RED },
			{ BatteryManager.BATTERY_HEALTH_OVERHEAT, R.string.overheat, Color.RED },
			{ BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, R.string.over_voltage, Color.RED },
			{ BatteryManager.BATTERY_HEALTH_UNKNOWN, R.string.unknown, Color.WHITE },
			{ BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, R.string.unspecified_failure, Color.RED },
			// A code that is not listed keeps the previous word and colour.
			{ 99, R.string.unspecified_failure, Color.RED },
		};
		for(int[] c : cases) {
			BatteryInfo.health = c[0];
			// The second of looper time lets the screen's refresh pick up the new code.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(context.getString(c[1]), Text(activity, R.id.txtHealth));
			assertEquals(c[2], ((TextView)activity.findViewById(R.id.txtHealth)).getCurrentTextColor());
		}
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so two calls check two separate
	 * starts.
	 */
	private void AssertShareChooser(IsBatteryMainActivity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(context.getString(R.string.sharesubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(context.getString(R.string.sharebody), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void ButtonsAndMenuItemsStartTheirScreens() {
		IsBatteryMainActivity activity = Open();
		activity.findViewById(R.id.shareBtn).performClick();
		AssertShareChooser(activity);
		activity.openOptionsMenu();
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		AssertShareChooser(activity);

		activity.findViewById(R.id.settingsBtn).performClick();
		assertEquals(PrefActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(PrefActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.menu_otherapps);
		// The menu item opens a market search for the publisher.
		assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(activity).getNextStartedActivity().getDataString());
		// With no market app, startActivity throws and the item swallows it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// checkActivities(true) makes Robolectric throw for intents that no activity resolves;
		// clickMenuItem still returning true shows the item handled the click.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_otherapps));
	}

	@Test
	public void UsageButtonOpensPowerUsageOnlyWhenSomethingHandlesIt() {
		IsBatteryMainActivity activity = Open();
		activity.findViewById(R.id.usageBtn).performClick();
		// Nothing resolves the power-usage action yet, so the button starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "com.android.settings";
		handler.activityInfo.name = "PowerUsageSummary";
		// Registers a settings activity for that action, so the next click resolves and starts it.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), handler);
		activity.findViewById(R.id.usageBtn).performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void RatePromptWaitsForSevenLaunchesAndThreeDaysAndStopsAfterNoThanks() {
		// Seven opens reach the launch count, but the first launch is now, so no dialog shows.
		for(int i = 0; i < 7; i++) Open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Backdates the first launch by exactly three days (259,200,000 ms), which meets the
		// greater-or-equal test on the next launch.
		context.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
		Open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The negative button stores dontshowagain.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Clears the recorded dialog, so null below means the ninth open showed none.
		ShadowAlertDialog.reset();
		Open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
