/*
 * Keeps the app's chosen language. On start it reads a saved language code from preferences and
 * applies it as the default locale and resource configuration. changeLocale applies and saves a
 * new code, and after every system configuration change the chosen locale is forced back onto the
 * resources. getLanguageCode and getLanguageFull report the current language as a two-letter code
 * or an English name, falling back to English when none was chosen.
 */
package call.alarm2.clock;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

// ClockApplication keeps the chosen locale across configuration changes
public class ClockApplication extends Application {

	/**
	 * Null until changeLocale runs; while null, configuration changes keep the system locale and
	 * both getters fall back to English.
	 */
	private Locale locale = null;
	/**
	 * Two-letter code to display name, filled in onCreate; codes not listed give null from
	 * getLanguageFull.
	 */
	private HashMap<String, String> languages = null;
	static final String PREFERENCES = "AlarmClock"; 
	static final String PREF_LOCALE = "locale";
	private SharedPreferences sharedPref;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("ClockApplication", "On configuration change in Clock Application");
		if (locale != null) {
			Log.d("ClockApplication", "Locale != null !!  -- LOCALE " + Locale
					.getDefault());
			// Copies the incoming configuration and replaces only its locale, so the system's new
			// locale does not override the chosen one.
			Configuration config = new Configuration(newConfig);
			config.locale = locale;
			Locale.setDefault(locale);
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());

		}

	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d("ClockApplication", "Clock Application onCreate()");
		
		 languages = new HashMap<String, String>();
		 languages.put("en", "English");
		 languages.put("es", "Spanish");
		 languages.put("fr", "French");
		 languages.put("it", "Italian");
		 languages.put("de", "German");
		 languages.put("zh", "Chinese");
		 languages.put("ru", "Russian");
		 languages.put("tr", "Turkish");
		 languages.put("he", "Hebrew");
		 languages.put("iw", "Hebrew"); // Java reports Hebrew with the old code iw
		 languages.put("ar", "Arabic");
		 
		// get the locale from SharedPref( becuase onCreate() - we still dont have locale)
		 sharedPref = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Null when no language was ever chosen, which leaves the system locale in place.
		String localeFromSP = sharedPref.getString(PREF_LOCALE,null);
		
		if(localeFromSP != null){
			Log.d("ClockApplication", "Put locale in ClockApplication on create() - Locale" + localeFromSP);
			changeLocale(localeFromSP);
		}
	}

	public String getLanguageFull() {
		
		// Without a chosen locale this switches the app to English and saves it. Otherwise the
		// first two characters of the default locale are looked up, e.g. "de_DE" gives "de", then
		// German.
		if(locale ==null || Locale.getDefault().toString().equals("")){
			changeLocale("en");
			return languages.get("en");
		}
		
		return languages.get(Locale.getDefault().toString().substring(0,2));
	}

	public void putInSharedPref(String key,String val){
		SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		  SharedPreferences.Editor ed = prefs.edit();
		  
		  // The value is always stored under PREF_LOCALE, which is what onCreate reads back.
		  ed.putString(PREF_LOCALE, val);
		  ed.commit();
		 
	}
	  
	public String getLanguageCode() {
		
		// Unlike getLanguageFull, this reports English without changing or saving the locale.
		if(locale ==null || Locale.getDefault().toString().equals("")){
			return "en";

		}
		return Locale.getDefault().toString().substring(0,2);
	}

	public void changeLocale(String language) {

		Configuration config = getBaseContext().getResources()
				.getConfiguration();

		// Updates the live configuration object in place, then persists the code so the next
		// onCreate restores it.
		locale = new Locale(language);
		Locale.setDefault(locale);
		config.locale = locale;
		getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
        
        // put lang in sharedPref
        putInSharedPref(PREF_LOCALE, language);

	}

}
