// Stand-in for the Crashlytics SDK's Crashlytics, which Maven Central does not serve: crash
// reporting is an outside service, so start() reports nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
		// The context is not used and no crash handler is installed, unlike the real start.
		System.out.println("Crashlytics stand-in: crash reporting is off");
	}
}
