/*
 * Stand-in for the old Google Analytics for Android library (com.google.android.apps.analytics),
 * which no registry serves. It keeps the calls that the app makes and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}

	public boolean dispatch() {
		// Always false; this stub keeps no page views to send.
		return false;
	}

	public void stop() {
	}
}
