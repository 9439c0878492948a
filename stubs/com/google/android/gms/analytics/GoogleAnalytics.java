// Stand-in for play-services-analytics' GoogleAnalytics, which Maven Central does not serve:
// analytics is an outside service, so activity reports are only logged.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if(instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * The tracking id is kept only for log lines.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/**
	 * Prints the simple class name instead of reporting to analytics; stop does the same.
	 */
	public void reportActivityStart(Activity activity) {
		System.out.println("Analytics stand-in: start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		System.out.println("Analytics stand-in: stop " + activity.getClass().getSimpleName());
	}
}
