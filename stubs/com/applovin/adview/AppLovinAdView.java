// Stand-in for the AppLovin banner view: it has no ad to give, so every load reports
// failedToReceiveAd to its listener. No network.
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {

	/** The code this stand-in reports: no ad to fill the slot. */
	public static final int NO_FILL = 204;

	private AppLovinAdLoadListener listener;

	public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
		super(context);
	}

	public void setAdLoadListener(AppLovinAdLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Fails at once on the caller's thread; the real view loads asynchronously.
	 */
	public void loadNextAd() {
		if (listener != null) {
			listener.failedToReceiveAd(NO_FILL);
		}
	}
}
