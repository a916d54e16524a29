/*
 * Gives each screen shared startup work. When hasCommercials is set, it initialises the ad SDKs,
 * and the start screen counts launches toward an interstitial. It also opens an analytics session
 * whose account string depends on whether the build has ads, then logs a page view. Subclasses
 * call setCommercialsAdMob once their layout is set and must supply buildCreate, which reruns on
 * configuration changes. The static flags and PAGE_VIEW are shared by all subclasses, so the most
 * recently created screen decides which page name is tracked.
 */
package call.alarm2.clock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

// Base activity with the ads and analytics shared by the app's screens
public abstract class BaseActivity extends Activity {

	/**
	 * Static, so this one switch governs ads, the analytics account and the exit interstitial for
	 * every screen.
	 */
	protected static boolean hasCommercials = true;

	static final String PREFERENCES = "AlarmClock";
	static final String PREF_WELCOME = "welcome";
	static final String PREF_FULL_VERSION_AD = "version";

	static final int WELCOME_COUNT = 5;
	static final int VERSION_COUNT_POP_UP = 5;

	protected static String PAGE_VIEW = "";
	protected static String ADD_ALARM = "Add Alarm";
	protected static String IS_TALKING = "Talking alarm";
	protected static String IS_LOCK = "Lock alarm";

	/**
	 * When false, no analytics session is started and trackPageView and trackEvent send nothing.
	 */
	protected static boolean isLive = true;
	protected GoogleAnalyticsTracker tracker;

	protected AppBrainBanner banner;
	// AppLovin
	protected AppLovinAdView adView;

	protected Activity activity;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		activity = this; // by default local activity

		if (hasCommercials) {
			AppBrain.initApp(this);
			if (this instanceof AlarmClockStartForAppBrain) {
				showFullversionPopUp();
			}

		
			AppLovinSdk.initializeSdk(this);


		}

		// The simple class name becomes the tracked page; because the field is static, each newly
		// created screen overwrites it for all of them.
		BaseActivity.PAGE_VIEW = this.getClass().getSimpleName();

		// setup Analytics
		tracker = GoogleAnalyticsTracker.getInstance();

		if (BaseActivity.isLive) {

			// check if the application is free or pay

			String UA;
			if (BaseActivity.hasCommercials) {
				UA = this.getString(R.string.UA_ADS);
			} else {
				UA = this.getString(R.string.UA_PAY);
			}

			tracker.startNewSession(UA, this);
			trackPageView();

		}

	}

	public void setCommercialsAdMob() {
		if (BaseActivity.hasCommercials) {
			// The container must be in the subclass layout, so setContentView has to have run
			// first; tl is final so the load listener below can reach it.
			final LinearLayout tl = findViewById(R.id.linearLayoutAdmob);
			// Create container for AppLovin banner
			AppLovinSdk sdk = AppLovinSdk.getInstance(this);
			adView = new AppLovinAdView(sdk, AppLovinAdSize.BANNER, this);

			adView.setAdLoadListener(new AppLovinAdLoadListener() {

				@Override
				public void failedToReceiveAd(int errorCode) {
					// On a failed load the banner is swapped for the fallback network's banner in
					// the same container, and onResume then refreshes that one instead.
					tl.removeAllViews();
					banner = new AppBrainBanner(getApplicationContext());
					banner.requestAd();
					tl.addView(banner);

				}

				@Override
				public void adReceived(AppLovinAd ad) {

					Log.i("ssssssssssssssssssss",
							"ssssssssssssssssssss recieved" + ad);
				}
			});

			adView.loadNextAd(); // Load first ad


			tl.addView(adView);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("BaseActivity", "On configuration change in activty");

		// Subclasses rebuild their views here, since onCreate is not rerun for configuration
		// changes the activity handles itself.
		buildCreate();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Both may be null when no ads were set up; whichever banner exists is refreshed on each
		// return to the screen.
		if (adView != null) {
			adView.loadNextAd();
		}

		if (banner != null) {
			banner.requestAd();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {

		// Only the start screen and the fake-call alert show an interstitial when they close; any
		// exception is logged and ignored so teardown still finishes.
		if (hasCommercials
				&& (this instanceof AlarmClockStartForAppBrain || this instanceof FakeCallAlarmAlert)) {
			try {
				AppBrain.getAds().showInterstitial(
						BaseActivity.this);
			} catch (Exception e) {
				Log.d(getLocalClassName(), "cant close AppBrain OfferWall");
			}
		}

		super.onDestroy();

		tracker.stopSession();
	}

	public abstract void buildCreate();

	public void trackPageView() {

		if (isLive) {
			Log.d(PAGE_VIEW, "Tracking with analytics.. PAGE: " + PAGE_VIEW);
			tracker.trackPageView(PAGE_VIEW);
			tracker.dispatch();
		}
	}

	public void trackEvent(String event, int id) {
		if (BaseActivity.isLive) {
			// The event name goes first, with both middle strings empty and id as the numeric
			// value; dispatch sends the queued hit at once.
			tracker.trackEvent(event, "", "", id);
			tracker.dispatch();
		}
	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Positive opens the app's store listing through a VIEW intent; negative only
			// dismisses the dialog.
			case DialogInterface.BUTTON_POSITIVE:
				// Go to AppStore...
				Intent viewIntent = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/details?id=call.alarm2.clock"));
				startActivity(viewIntent);
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();

				break;
			}
		}
	};

	public void showFullversionPopUp() {

		SharedPreferences sharedPref = getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sharedPref.edit();

		// Launch counter: from 0, launches one to five store 1 to 5, and the sixth finds 5, shows
		// the interstitial and stores 0, so the ad appears on every sixth start.
		int versionAdCnt = sharedPref.getInt(PREF_FULL_VERSION_AD, 0);

		if (versionAdCnt == VERSION_COUNT_POP_UP) {
			Log.d("BaseActivity", "Show full version pop up!!!");
			
			AppLovinInterstitialAd.show(activity);
		
			ed.putInt(PREF_FULL_VERSION_AD, 0);
		} else if (versionAdCnt > VERSION_COUNT_POP_UP) {
			// A stored value above 5 is reset to 0 without showing the ad.
			ed.putInt(PREF_FULL_VERSION_AD, 0);
		} else {
			ed.putInt(PREF_FULL_VERSION_AD, ++versionAdCnt);
		}

		// commit writes synchronously, so the new count is saved before the screen continues.
		ed.commit();

	}

}
