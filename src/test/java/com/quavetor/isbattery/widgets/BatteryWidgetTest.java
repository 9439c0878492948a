/*
 * Places widgets with Robolectric's ShadowAppWidgetManager, which runs each provider's onUpdate,
 * and reads back the bitmap set on widgetImage. Every draw creates a new Bitmap, so a different
 * object means a redraw and the same object means none.
 */
package com.quavetor.isbattery.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.quavetor.isbattery.Alarm;
import com.quavetor.isbattery.AppLauncher;
import com.quavetor.isbattery.BatteryInfo;
import com.quavetor.isbattery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

	private Bitmap Image(int id) {
		return ((BitmapDrawable)((ImageView)widgets.getViewFor(id).findViewById(R.id.widgetImage)).getDrawable()).getBitmap();
	}

	@Test
	public void PlacedWidgetsDrawTheBatteryAndRedrawOnTheServiceBroadcast() {
		AppLauncher.SendBattery(57, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		int small = widgets.createWidget(BatteryWidget1.class, R.layout.widget1layout);
		int large = widgets.createWidget(BatteryWidget2.class, R.layout.widget1layout);
		// Placing the widget read the battery before drawing.
		assertEquals(57, BatteryInfo.level);
		Bitmap smallImage = Image(small);
		Bitmap largeImage = Image(large);
		// The small widget draws 128 wide, and BatteryWidget2 draws 256 wide.
		assertEquals(128, smallImage.getWidth());
		assertEquals(256, largeImage.getWidth());

		context.sendBroadcast(new Intent("ACTION.WIDGET.UPDATE.FROM.SERVICE"));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast redraws both widgets, so each gets a new bitmap.
		assertNotSame(smallImage, Image(small));
		assertNotSame(largeImage, Image(large));
	}

	/** The system makes a new receiver for each broadcast; Robolectric keeps one. */
	private Bitmap FireAlarm(int id) {
		new Alarm().onReceive(context, new Intent(context, Alarm.class));
		shadowOf(Looper.getMainLooper()).idle();
		return Image(id);
	}

	@Test
	public void AlarmRedrawsWidgetsOnAChangeOrEvery31stFiringAndRestoresTheRadiosItClosed() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("criticalStateBehavior", true).putBoolean("closeWifi", true).commit();
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		AppLauncher.SendBattery(15, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		// The widget is placed before the first firing, so the alarm has an id to redraw.
		int id = widgets.createWidget(BatteryWidget1.class, R.layout.widget1layout);
		Bitmap image = FireAlarm(id);
		// The battery at 15 counts as critical here, so the first firing closes wifi.
		assertEquals(false, wifi.isWifiEnabled());

		// A charger plugged in between two firings is seen.
		AppLauncher.SendBattery(15, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200, "Li-ion");
		// The charger changes the state, so this firing redraws; the assignment keeps the new
		// bitmap for the loop below.
		assertNotSame(image, image = FireAlarm(id));
		assertEquals(true, wifi.isWifiEnabled());

		// Thirty firings with nothing changed leave the bitmap as it was.
		for(int i = 0; i < 30; i++)
			assertSame(image, FireAlarm(id));
		// The 31st firing since the last draw redraws even with no change.
		assertNotSame(image, FireAlarm(id));
	}
}
