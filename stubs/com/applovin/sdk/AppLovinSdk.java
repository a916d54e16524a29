// Stand-in for the AppLovin SDK, which is not served here: no network, no ads.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

	private static AppLovinSdk instance;

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (instance == null) {
			instance = new AppLovinSdk();
		}
		return instance;
	}

	/**
	 * Only creates the singleton; the real SDK also starts up here.
	 */
	public static void initializeSdk(Context context) {
		getInstance(context);
	}
}
