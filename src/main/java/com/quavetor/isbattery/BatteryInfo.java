/*
 * Holds the latest battery reading, the user's settings and discharge timing in static fields
 * shared across the app. From these it derives a remaining-time text and a 24-hour level history.
 * GetBatteryInformation loads the preferences, reads the sticky battery broadcast and then calls
 * CalculateRemainingTime. SetBatteryAnimValues records the level that the last reading left. The
 * timing and history values are also kept in the default SharedPreferences, because each reading
 * reloads them from there.
 */
package com.quavetor.isbattery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

public class BatteryInfo {
	public static int health = 0;
	public static int icon_small = 0;
	public static int level = 0;
	public static int plugged = 0;
	public static boolean present = false;
	public static int scale = 0;
	public static int status = 0;
	public static String technology = "";
	public static String remainingTime = "";
	public static float temperature = 0;
	public static int voltage = 0;
	public static int rawlevel = 0;
	
	/**
	 * Hourly level samples, oldest at index 0 and the current hour at index 23.
	 */
	public static int[] levelByHour = new int[24];
	/**
	 * -1 means no hour has been saved yet.
	 */
	public static int currentHour = -1;
	public static int currentBatteryLevel = 0;
	
	public static int oldLevel = -1;
	public static long firstmillis = 0;
	public static long millis = 0;
	public static long oldMillis = 0;
	public static boolean isFirstMillis = true;
	
	public static boolean showTemperature = false;
	public static boolean useFarenheit = false;
	public static boolean showInStatusBar = false;
	
	public static boolean criticalStateBehavior = false;
	public static boolean closeWifi = false;
	public static boolean closeBluetooth = false;
	public static boolean close3g = false;
	public static int criticalBatteryLevel;
	
	public static void SetBatteryAnimValues(Context con) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		// History is stored as 24 comma-separated integers. The default string parses to all
		// zeros.
		String tmparr[] = sp.getString("levelByHour", "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0").split(",");
		currentHour = sp.getInt("currentHour", -1);

		for(int i = 0; i < 24; i++) {
			levelByHour[i] = Integer.parseInt(tmparr[i]);
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int newHour = cal.getTime().getHours();
		// On an hour change, every sample moves down one slot and the oldest is dropped. For
		// example, going from hour 14 to 15 moves indexes 1..23 to 0..22. On the first run the
		// array is first filled with the current level, so the history starts flat.
		if(newHour != currentHour) {
			if(currentHour < 0) { 
				Arrays.fill(levelByHour, level);
			}
			for(int i = 0; i < 23; i++) {
				levelByHour[i] = levelByHour[i + 1];
			}
			currentHour = newHour;
		}
		
		// Slot 23 is overwritten on every call, so within an hour it holds the most recent
		// reading.
		levelByHour[23] = level;
		
		String tmpstr = "";
		for(int i = 0; i < 24; i++) {
			tmpstr += levelByHour[i];
            if(i < 23){
            	tmpstr += ",";
            }
		}		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("levelByHour", tmpstr);
		editor.putInt("currentHour", currentHour);
		editor.commit();
	}

	public static void GetBatteryInformation(Context con) {
		GetAppPreferences(con);
		// Registering a null receiver returns the sticky battery broadcast without staying
		// registered.
		Intent intent = con.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
		level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
		scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
		// The extra is in tenths of a degree Celsius; 312 becomes 31.2.
		temperature = (float)intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
		voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		
		if(useFarenheit) {
			// Converted to Fahrenheit and rounded half-up to two decimals: 31.2 gives 88.16.
			temperature = new BigDecimal((temperature * 1.8F) + 32.0F).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		}

		CalculateRemainingTime(con);
	}
	
	/**
	 * While unplugged, the first level change only clears isFirstMillis and the second starts the
	 * clock. Each later change stores the time since the previous change, after moving the earlier
	 * duration to oldMillis. The estimate is the mean of the last two step durations times the
	 * level. Example: millis 600000 and oldMillis 540000 average 570000, times level 50 gives
	 * 28500000 ms, shown as 7 hours 55 minutes 0 seconds.
	 */
	public static void CalculateRemainingTime(Context context) {
		boolean isLevelChanged = false;
		if(oldLevel != level) {
			isLevelChanged = true;
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);		
			if(plugged == 0) {
				if(firstmillis == 0) {
					if(isFirstMillis) {
						isFirstMillis = false;
					} else {
						firstmillis = System.currentTimeMillis();
					}
				} else {
					oldMillis = millis;
					millis = System.currentTimeMillis() - firstmillis;
					firstmillis = System.currentTimeMillis();
				}
				
				// Saved at once because GetAppPreferences overwrites these fields from storage on
				// every reading.
				SharedPreferences.Editor ed = sp.edit();
				ed.putLong("firstmillis", firstmillis);
				ed.putLong("millis", millis);
				ed.putLong("oldMillis", oldMillis);
				ed.putInt("oldLevel", level);
				ed.putBoolean("isFirstMillis", isFirstMillis);
				ed.commit();
			} else {
				// While charging, the stored timing is cleared, so the estimate restarts after
				// unplugging. The zeros reach the static fields on the next GetAppPreferences.
				ResetMillisValues(context);
			}
			System.out.println("Old Level :" + oldLevel + " Level :" + level + "FirstMillis :" + firstmillis + " millis :" + millis + " oldMillis :" + oldMillis);
			oldLevel = level;
		}
	
		if(plugged == 0) {
			if(level > 1) {
				if(millis > 0) {
					long fmillis = 0;
					if(oldMillis > 0) {
						fmillis = ((millis + oldMillis) / 2) * level;
					} else {
						fmillis = millis * level;
					}
					int seconds = (int) (fmillis / 1000) % 60 ;
				    int minutes = (int) (fmillis / (60 * 1000) % 60);
				    // Hours are not wrapped, so 25 hours shows as 25.
				    int hours   = (int) (fmillis / (60 * 60 * 1000));
				    remainingTime = String.format("%d%s %d%s %d%s", hours, context.getString(R.string.shorthour), minutes, context.getString(R.string.shortminute), seconds, context.getString(R.string.shortsecond));
				} else {
					// No step duration has been measured yet.
					remainingTime = "...";
				}
			} else {
				// At level 1 or below, the text asks for the charger instead of an estimate.
				remainingTime = context.getString(R.string.plugthecharger);
			}
		} else {
			remainingTime = context.getString(R.string.charging);
		}
		
		if(isLevelChanged) {
			System.out.println("Remaining Time :" + remainingTime);
		}
	}
	
	/**
	 * Defaults apply when a key is missing; the critical level defaults to 20. The timing fields
	 * are reloaded too, so stored values replace whatever is in memory.
	 */
	private static void GetAppPreferences(Context con) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		showTemperature = sp.getBoolean("showTemperature", false);
		useFarenheit = sp.getBoolean("useFarenheit", false);
		showInStatusBar = sp.getBoolean("showInStatusBar", false);
		criticalStateBehavior = sp.getBoolean("criticalStateBehavior", false);
		closeWifi = sp.getBoolean("closeWifi", false);
		closeBluetooth = sp.getBoolean("closeBluetooth", false);
		close3g = sp.getBoolean("close3g", false);
		criticalBatteryLevel = sp.getInt("criticalBatteryLevel", 20);
		firstmillis = sp.getLong("firstmillis", 0);
		millis = sp.getLong("millis", 0);
		oldMillis = sp.getLong("oldMillis", 0);
		oldLevel = sp.getInt("oldLevel", 0);
		isFirstMillis = sp.getBoolean("isFirstMillis", true);
	}
	
	/**
	 * Clears the stored timing. Of the in-memory fields only isFirstMillis is reset here; the
	 * others pick up the zeros on the next GetAppPreferences.
	 */
	public static void ResetMillisValues(Context context) {
		System.out.println("ResetMillisValues");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);		
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong("firstmillis", 0);
		ed.putLong("millis", 0);
		ed.putLong("oldMillis", 0);
		ed.putInt("oldLevel", 0);
		ed.putBoolean("isFirstMillis", true);
		isFirstMillis = true;
		ed.commit();
	}

}
