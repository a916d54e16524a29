// Stand-in for AppLovin's interstitial: there is no ad, so it shows nothing.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {

	public static void show(Activity activity) {
		Log.d("AppLovin", "stand-in: no interstitial to show");
	}
}
