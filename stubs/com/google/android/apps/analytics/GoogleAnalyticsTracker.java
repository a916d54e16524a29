// Stand-in for the Google Analytics tracker, which is not served here: it keeps the hits of the
// session and writes them to the log on dispatch instead of sending them over the network.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pending = new ArrayList<String>();
	private String account;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Only records the account and ignores the context, unlike the real tracker, which uses it.
	 */
	public synchronized void startNewSession(String accountId, Context context) {
		account = accountId;
	}

	public synchronized void trackPageView(String page) {
		pending.add("page " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		pending.add("event " + category + " " + action + " " + label + " " + value);
	}

	public synchronized boolean dispatch() {
		for (String hit : pending) {
			Log.d("GoogleAnalyticsTracker", account + ": " + hit);
		}
		pending.clear();
		return account != null;
	}

	public synchronized void stopSession() {
		account = null;
	}
}
