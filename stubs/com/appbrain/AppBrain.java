// Stand-in for the AppBrain ad SDK, which is not served here: it has no ads to give and reaches
// no network. Only the members that BaseActivity calls.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {

	private static final Ads ADS = new Ads();

	/**
	 * Only logs; the real call starts the SDK with this context.
	 */
	public static void initApp(Context context) {
		Log.d("AppBrain", "stand-in: initApp");
	}

	public static Ads getAds() {
		return ADS;
	}

	public static class Ads {
		/** Shows nothing: the stand-in has no interstitial. */
		public boolean showInterstitial(Context context) {
			Log.d("AppBrain", "stand-in: no interstitial to show");
			return false;
		}
	}
}
