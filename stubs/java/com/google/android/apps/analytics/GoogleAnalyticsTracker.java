// Stand-in for Google Analytics' GoogleAnalyticsTracker: it takes the calls and sends nothing
// anywhere.
package com.google.android.apps.analytics;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public void setCustomVar(int index, String name, String value) {
	}

	/**
	 * Records nothing; the Google Analytics tracker queues the page view for dispatch to send.
	 */
	public void trackPageView(String page) {
	}

	public void dispatch() {
	}
}
