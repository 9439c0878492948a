/*
 * Runs once a minute to refresh the battery state, keep the home-screen widgets and the status-bar
 * notification current, and switch radios off while the battery is critically low. SetAlarm
 * schedules repeating broadcasts back to this receiver. Each firing holds a wake lock while doJob
 * runs. doJob saves the previous settings, rereads everything into BatteryInfo's static fields,
 * and then calls UpdateWidgets and CheckCriticalStates. The static count and flags below carry
 * state between firings, and BatteryInfo carries the readings and preferences they act on.
 */
package com.quavetor.isbattery;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.quavetor.isbattery.widgets.BatteryWidget1;
import com.quavetor.isbattery.widgets.BatteryWidget2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Alarm extends BroadcastReceiver {

	/**
	 * Set by onReceive or SetAlarm; doJob and UpdateWidgets read it, so they need one of those to
	 * have run first on this instance.
	 */
	Context context;
	AppWidgetManager appWidgetManager;
	ComponentName batteryWidget2x2;
	ComponentName batteryWidget4x2;
	RemoteViews remoteViews;
	ActivityManager am;
	// The system makes a new receiver for each broadcast, so the count and the closed flags are
	// static to carry over from one firing to the next.
	static int timeCount = 0;
	int oldPlugged = 0;
	int oldCriticalLevel = 0;
	boolean oldUseFarenheit = false;
	boolean oldShowTemperature = false; 
	boolean oldShowStatusBar = false; 
	static boolean wifiClosed = false;
	static boolean mobileDataClosed = false;
	static boolean btClosed = false;

	// Repeat the alarm every minute
	private static final long REPEAT_TIME = 1000 * 60;

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running until doJob returns, even with the screen off.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		this.context = context;
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		appWidgetManager = AppWidgetManager.getInstance(context);
		// UpdateWidgets uses these two component names to check whether any widget of either
		// provider is placed.
		batteryWidget2x2 = new ComponentName(context, BatteryWidget1.class);
		batteryWidget4x2 = new ComponentName(context, BatteryWidget2.class);
		doJob();
		System.out.println("do job");
		wl.release();
	}

	public void doJob() {
		// UpdateWidgets compares against this snapshot of the values that the previous reading
		// left, so it reacts to changes since then.
		oldPlugged = BatteryInfo.plugged;
		oldCriticalLevel = BatteryInfo.criticalBatteryLevel;
		oldShowTemperature = BatteryInfo.showTemperature;
		oldUseFarenheit = BatteryInfo.useFarenheit;
		oldShowStatusBar = BatteryInfo.showInStatusBar;
		
		// GetBatteryInformation also reloads preferences, so the new settings are compared against
		// the snapshot above. SetBatteryAnimValues stores the freshly read level as the current
		// hour's sample.
		BatteryInfo.GetBatteryInformation(context.getApplicationContext());
		BatteryInfo.SetBatteryAnimValues(context.getApplicationContext());
		
		if(BatteryInfo.showInStatusBar) {
			NotificationHelper.showNotification(context);
		} else {
			NotificationHelper.cancelNotification(context);
		}
		
		// Reads battery state and preferences again so that UpdateWidgets compares against the
		// latest values.
		BatteryInfo.GetBatteryInformation(context.getApplicationContext());
		
		UpdateWidgets();
		CheckCriticalStates(context.getApplicationContext());
	}

	/**
	 * Acts when the status-bar setting, charging source, critical level or a temperature setting
	 * changed, or else every 31st firing. Thanks to short-circuiting, timeCount only advances when
	 * nothing changed. From 0 it counts 1 to 30 without acting, and on the 31st call 31 > 30
	 * triggers a refresh. Every refresh resets the count to 0.
	 */
	private void UpdateWidgets() {
		if(oldShowStatusBar != BatteryInfo.showInStatusBar
				|| oldPlugged != BatteryInfo.plugged
				|| oldCriticalLevel != BatteryInfo.criticalBatteryLevel
				|| oldShowTemperature != BatteryInfo.showTemperature
				|| oldUseFarenheit != BatteryInfo.useFarenheit
				|| ++timeCount > 30) {
			
			if (appWidgetManager.getAppWidgetIds(batteryWidget2x2).length > 0
					|| appWidgetManager.getAppWidgetIds(batteryWidget4x2).length > 0) {
				// The update is sent as an app-wide broadcast with this action string. Nothing is
				// sent when no widget of either size is placed.
				Intent intent = new Intent("ACTION.WIDGET.UPDATE.FROM.SERVICE");
				context.getApplicationContext().sendBroadcast(intent);
			}
			
			if(BatteryInfo.showInStatusBar) {
				NotificationHelper.showNotification(context);
			} else if(oldShowStatusBar) {
				NotificationHelper.cancelNotification(context);
			}
			
			timeCount = 0;
		}
	}
	
	/**
	 * Critical means the level is at or below the threshold and no charger is plugged. With a
	 * threshold of 20, level 20 unplugged is critical. Level 21, or any level while plugged in,
	 * takes the restore branch.
	 */
	private void CheckCriticalStates(Context context) {
		if(BatteryInfo.criticalStateBehavior) {
			WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			if(BatteryInfo.level <= BatteryInfo.criticalBatteryLevel && BatteryInfo.plugged == 0) {
				// The closed flags record that this receiver switched a radio off. Each radio is
				// switched off once per critical spell, and only radios switched off here are
				// switched back on. A flag clears when the critical spell ends.
				if(BatteryInfo.closeWifi && mainWifi.isWifiEnabled() && !wifiClosed) {
					mainWifi.setWifiEnabled(false);
					wifiClosed = true;
				}
				
				if(BatteryInfo.close3g && GetIsMobileDataEnabled(context) && !mobileDataClosed) {
					SetMobileData(context, false);
					mobileDataClosed = true;
				}
				
				if(BatteryInfo.closeBluetooth && GetIsBluetoothEnabled() && !btClosed) {
					SetBluetoothEnabled(false);
					btClosed = true;
				}
			} else {
				// A radio is turned back on only if it is still off and was switched off here. The
				// flag is cleared either way, so a later manual change by the user is not undone
				// on the next firing.
				if(!mainWifi.isWifiEnabled() && wifiClosed) {
					mainWifi.setWifiEnabled(true);
				}
				wifiClosed = false;
				
				if(!GetIsMobileDataEnabled(context) && mobileDataClosed) {
					SetMobileData(context, true);
				}
				mobileDataClosed = false;
				
				if(!GetIsBluetoothEnabled() && btClosed) {
					SetBluetoothEnabled(true);
				}
				btClosed = false;
			}
        } else {
			// With the feature turned off, any radio this receiver switched off is restored the
			// same way as when the critical spell ends.
			WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(!mainWifi.isWifiEnabled() && wifiClosed) {
				mainWifi.setWifiEnabled(true);
			}
			wifiClosed = false;
			
			if(!GetIsMobileDataEnabled(context) && mobileDataClosed) {
				SetMobileData(context, true);
			}
			mobileDataClosed = false;
			
			if(!GetIsBluetoothEnabled() && btClosed) {
				SetBluetoothEnabled(true);
			}
			btClosed = false;
        }
	}
	
	/**
	 * Mobile data counts as on only when the data state is connected. Data that is enabled but not
	 * connected reads as off, so it is neither switched off nor flagged.
	 */
	private boolean GetIsMobileDataEnabled(Context context) { 
		TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)); 
		return telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
	} 

	/**
	 * Reads ConnectivityManager's private "mService" field and calls its setMobileDataEnabled
	 * method through reflection. Any exception is printed and ignored, and the caller is not told.
	 */
	private void SetMobileData(Context context, boolean enabled) { 
		try { 
			ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService"); 
			iConnectivityManagerField.setAccessible(true); 
			Object iConnectivityManager = iConnectivityManagerField.get(conman); 
			Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName()); 
			Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE); 
			setMobileDataEnabledMethod.setAccessible(true); 
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Returns true only in STATE_ON. A device without an adapter, or one still turning on or off,
	 * reads as off.
	 */
	private boolean GetIsBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
        	 if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                 return true;
             }
        }
        return false;
	}

	/**
	 * Acts only from a settled state: it disables only when the adapter is on and enables only
	 * when it is off. Transitional states and a missing adapter leave it unchanged.
	 */
	private void SetBluetoothEnabled(boolean enabled) {

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
        	if (adapter.getState() == BluetoothAdapter.STATE_ON && !enabled) {
                adapter.disable();
            } else if (adapter.getState() == BluetoothAdapter.STATE_OFF && enabled) {
            	adapter.enable();
            }
        }
	}

	/**
	 * The first broadcast fires at once, then one fires every REPEAT_TIME. RTC_WAKEUP wakes the
	 * device for each firing. Request code 0 with no flags lets CancelAlarm rebuild a matching
	 * PendingIntent.
	 */
	public void SetAlarm(Context context) {
		this.context = context;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, Alarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				REPEAT_TIME, pi);
	}

	/**
	 * The intent, request code and flags must match SetAlarm's for cancel to find the scheduled
	 * alarm.
	 */
	public void CancelAlarm(Context context) {
		Intent intent = new Intent(context, Alarm.class);
		PendingIntent sender = PendingIntent
				.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
}
