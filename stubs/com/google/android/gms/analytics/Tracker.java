// Stand-in for play-services-analytics' Tracker, which Maven Central does not serve: each hit is
// logged with the current screen name and sent nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Only prints; no hit is sent, and screenName is null until setScreenName is called.
	 */
	public void send(Map<String, String> hit) {
		System.out.println("Analytics stand-in " + trackingId + ": screen " + screenName + " " + hit);
	}
}
