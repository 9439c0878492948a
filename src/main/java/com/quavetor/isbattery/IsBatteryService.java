/*
 * Runs in the background as a foreground service. Every two seconds it refreshes the static fields
 * of BatteryInfo, asks home-screen widgets to redraw, keeps the status-bar notification in line
 * with the setting, and can switch radios off while the battery is critical and unplugged. The
 * runnable saves several BatteryInfo values before refreshing, so that UpdateWidgets can compare
 * old with new values. CheckCriticalStates runs after UpdateWidgets on every tick. The service
 * cannot be bound and asks to be restarted if it is killed.
 */
package com.quavetor.isbattery;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.quavetor.isbattery.widgets.BatteryWidget1;
import com.quavetor.isbattery.widgets.BatteryWidget2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class IsBatteryService extends Service {

	Handler drawingHandler;

	Runnable runnable;

	/**
	 * Counts ticks without a relevant change. UpdateWidgets resets it whenever it pushes an
	 * update.
	 */
	int timeCount=0;

	int oldPlugged=0;
	
	int oldCriticalLevel=0;

	boolean oldUseFarenheit = false;
	
	boolean oldShowTemperature = false;
	
	boolean oldShowStatusBar = false;

	/**
	 * The three closed flags persist between ticks, so each radio is switched off at most once per
	 * critical period.
	 */
	boolean wifiClosed = false;
	
	boolean mobileDataClosed = false;
	
	boolean btClosed = false;

	AppWidgetManager appWidgetManager;
	
	ComponentName batteryWidget1;
	ComponentName batteryWidget2;
	

	RemoteViews remoteViews;

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs the service in the foreground under notification id 2, which makes it less likely
		// to be killed.
		startForeground(2, new Notification());

		appWidgetManager = AppWidgetManager.getInstance(this);
		remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget1layout);
		batteryWidget1 = new ComponentName (getApplicationContext(), BatteryWidget1.class);
		batteryWidget2 = new ComponentName (getApplicationContext(), BatteryWidget2.class);
		// -1 together with ResetMillisValues resets BatteryInfo's timing state before the first
		// reading.
		BatteryInfo.currentHour = -1;
		BatteryInfo.ResetMillisValues(getApplicationContext());
		startservice();

		System.out.println("IS Battery Service Created...");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// START_STICKY asks the system to recreate the service after it is killed. The intent is
		// not used.
		return Service.START_STICKY;
	}

	private void startservice()
	{
		BatteryInfo.GetBatteryInformation(getApplicationContext());
		BatteryInfo.SetBatteryAnimValues(getApplicationContext());

		if(BatteryInfo.showInStatusBar)
			NotificationHelper.showNotification(IsBatteryService.this);
		else
			NotificationHelper.cancelNotification(IsBatteryService.this);

		// The null check keeps a second call from starting a second loop. onDestroy sets the
		// handler back to null.
		if(drawingHandler==null)
		{
			drawingHandler = new Handler();

			runnable = new Runnable() {
				@Override
				public void run() 
				{
					// These values are captured before GetBatteryInformation updates BatteryInfo,
					// so UpdateWidgets can see whether anything changed during this tick.
					oldPlugged = BatteryInfo.plugged;
					oldCriticalLevel = BatteryInfo.criticalBatteryLevel;
					oldShowTemperature = BatteryInfo.showTemperature;
					oldUseFarenheit = BatteryInfo.useFarenheit;
					oldShowStatusBar = BatteryInfo.showInStatusBar;
					
					BatteryInfo.GetBatteryInformation(getApplicationContext());
					
					UpdateWidgets();
					CheckCriticalStates(getApplicationContext());

					drawingHandler.postDelayed(runnable, 2000);
				}
			};
			drawingHandler.post(runnable);
		}
	}

	private void UpdateWidgets()
	{
		// Because of short-circuit evaluation, timeCount grows only on ticks where none of the
		// compared values changed. At two seconds per tick, an update is forced on the 31st
		// unchanged tick, about 62 seconds after the last one.
		if(oldShowStatusBar!=BatteryInfo.showInStatusBar || oldPlugged!=BatteryInfo.plugged || oldCriticalLevel!=BatteryInfo.criticalBatteryLevel || oldShowTemperature!=BatteryInfo.showTemperature || oldUseFarenheit!=BatteryInfo.useFarenheit || ++timeCount>30)
		{
	        // The broadcast goes out only if at least one widget of either provider is placed.
	        if(appWidgetManager.getAppWidgetIds(batteryWidget1).length>0 || appWidgetManager.getAppWidgetIds(batteryWidget2).length>0)
	        {
				Intent intent = new Intent("ACTION.WIDGET.UPDATE.FROM.SERVICE");
				getApplicationContext().sendBroadcast(intent);
	        }
	        
	        // When the setting is on, the notification is re-shown with fresh values. When it is
	        // off, it is cancelled only if it was on before this tick.
	        if(BatteryInfo.showInStatusBar)
				NotificationHelper.showNotification(IsBatteryService.this);
	        else if(oldShowStatusBar)
	        	NotificationHelper.cancelNotification(IsBatteryService.this);

	        timeCount=0;
		}
	}
	
	/**
	 * Each closed flag records that this service turned that radio off. Radios are re-enabled only
	 * if they are still off and the flag is set, and the flag clears when the critical state ends.
	 */
	private void CheckCriticalStates(Context context)
	{
		if(BatteryInfo.criticalStateBehavior)
		{
			WifiManager wMan = (WifiManager)getSystemService(Context.WIFI_SERVICE);

			// Battery is critical when it is unplugged and at or below the threshold. For example,
			// level 15 with a threshold of 15 and plugged 0 counts as critical.
			if(BatteryInfo.level<=BatteryInfo.criticalBatteryLevel && BatteryInfo.plugged==0)
			{
				//Close Wifi
				if(BatteryInfo.closeWifi && wMan.isWifiEnabled() && !wifiClosed)
				{
					wMan.setWifiEnabled(false);
					wifiClosed = true;
				}

	        //	Close Mobile Data
				if(BatteryInfo.close3g && GetIsMobileDataEnabled(context) && !mobileDataClosed)
				{
					SetMobileData(context,false);
					mobileDataClosed = true;
				}

		   	//Close Bluetooth
				if(BatteryInfo.closeBluetooth && GetIsBluetoothEnabled() && !btClosed)
				{
					SetBluetoothEnabled(false);
					btClosed = true;
				}
			}
			else
			{
				// Leaving the critical state re-enables a radio only if it is still off, and then
				// clears the flag either way. A radio the user turned back on is left alone.
				if(!wMan.isWifiEnabled() && wifiClosed)
				{
					wMan.setWifiEnabled(true);
				}
				wifiClosed = false;

				if(!GetIsMobileDataEnabled(context) && mobileDataClosed)
				{
					SetMobileData(context,true);
				}
				mobileDataClosed = false;

				if(!GetIsBluetoothEnabled() && btClosed)
				{
					SetBluetoothEnabled(true);
				}
				btClosed = false;
			}
		}
		else
		{
			// Turning the feature off restores radios in the same way as leaving the critical
			// state.
			WifiManager wMan = (WifiManager)getSystemService(Context.WIFI_SERVICE);

			if(!wMan.isWifiEnabled() && wifiClosed)
			{
				wMan.setWifiEnabled(true);
			}
			wifiClosed = false;

			if(!GetIsMobileDataEnabled(context) && mobileDataClosed)
			{
				SetMobileData(context,true);
			}
			mobileDataClosed = false;

			if(!GetIsBluetoothEnabled() && btClosed)
			{
				SetBluetoothEnabled(true);
			}
			btClosed = false;
		}
	}
	
	private boolean GetIsMobileDataEnabled(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only DATA_CONNECTED counts as enabled, so a connecting or suspended data state reads as
		// off.
		return tm.getDataState() == TelephonyManager.DATA_CONNECTED;
	}

	private void SetMobileData(Context context, boolean state)
	{
		try
    	{
    		ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		// Reaches the connectivity service's internal binder through the "mService" field and
    		// calls its setMobileDataEnabled method by reflection. Any failure is printed and
    		// swallowed, and the caller still sets mobileDataClosed.
    		Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
    		iConnectivityManagerField.setAccessible(true);
    		Object iConnectivityManager = iConnectivityManagerField.get(conman);
    		Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
    		Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
    		setMobileDataEnabledMethod.setAccessible(true);
    		setMobileDataEnabledMethod.invoke(iConnectivityManager, state);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	private boolean GetIsBluetoothEnabled()
	{
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
   	 
		// Only STATE_ON counts, so a radio that is turning on or off reads as disabled. A device
		// without Bluetooth also reads as disabled.
		if(bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
			return true;
		else
			return false;
	}

	private void SetBluetoothEnabled(boolean state)
	{
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if(bluetoothAdapter != null)
		{
			// Acts only from a settled state. While the adapter is turning on or off, the call
			// does nothing.
			if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON && !state)
				bluetoothAdapter.disable();
			else if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF && state)
				bluetoothAdapter.enable();
		}	
	}
	
 	@Override
	public void onDestroy() 
 	{
		drawingHandler.removeCallbacks(runnable);
		// Clearing the handler allows startservice to build a new loop if it is called again.
		drawingHandler = null;
		
		super.onDestroy();
 	}
}
