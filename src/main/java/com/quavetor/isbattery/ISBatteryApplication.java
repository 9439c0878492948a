/*
 * Creates one analytics Tracker when the process starts and shares it through a static getter,
 * which returns null if called before onCreate runs.
 */
package com.quavetor.isbattery;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics Tracker that the activities report their events to.
 */
public class ISBatteryApplication extends Application {

	private static Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
	}

	public static Tracker getTracker() {
		return tracker;
	}
}
