/*
 * Starts IsBatteryService for any broadcast it receives, ignoring the intent's action and extras.
 */
package com.quavetor.isbattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IsBatteryIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, IsBatteryService.class));
	}
}
