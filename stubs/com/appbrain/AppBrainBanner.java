// Stand-in for the AppBrain banner view: an empty view that asks for no ad over the network.
package com.appbrain;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AppBrainBanner extends View {

	public AppBrainBanner(Context context) {
		super(context);
	}

	public void requestAd() {
		Log.d("AppBrain", "stand-in: banner has no ad");
	}
}
