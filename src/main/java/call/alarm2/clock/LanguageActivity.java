/*
 * Shows a list of languages with flags and switches the application's locale when the user taps
 * one. buildCreate turns a string array of name and drawable pairs into Language entries and hands
 * them to LanguageAdapter, which sets each entry's code as its row's tag. The click listener reads
 * that tag back and passes it to the application's changeLocale. It then shows a dialog whose only
 * button opens AlarmClock. The rows fade and slide in through a layout animation set up last.
 */
package call.alarm2.clock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Lets the user pick the language of the AlarmClock application.
 */

public class LanguageActivity extends BaseActivity{

	private static String TAG = "LanguageActivity";
	private static String PREF_LOCALE = "recognizer_locale";


	static final String PREFERENCES = "AlarmClock";
	private SharedPreferences sharedPref;
	
	
    private ListView languageList;
    

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
      buildCreate();

    }
    @Override
    public void buildCreate(){
        setContentView(R.layout.languages);
 
        setCommercialsAdMob();

        
        //Get our Lists of Language Names & Flag Drawable names, stored as pairs
        String[] lang = getResources().getStringArray(R.array.language_array);
        
        // The array must hold pairs: a display name at each even index and its drawable name right
        // after it. Six strings give three entries.
        Language languages[] = new Language[lang.length/2];
 
        // c counts the filled slots and always equals i/2.
        int c = 0;
 
        for(int i = 0; i < lang.length; i += 2){
        //This will populate our Language Class Array with the Flag image id's & Language names
        	int imageResID=0;
			try {
				// getIdentifier yields 0 when no drawable has that name. If the call throws,
				// imageResID also stays 0 and only a debug log records it.
				imageResID = getResources().getIdentifier(lang[i+1], "drawable", getPackageName());
			} catch (Exception e) {
				Log.d(TAG, "Can't get image by name!!", e);
			}
 
        	languages[c] = new Language(lang[i], imageResID, lang[i+1]);
        	c++;
        }
 
        // Set our custom array adapter as the ListView's adapter.
        LanguageAdapter adapter = new LanguageAdapter(this, R.layout.language_item, languages);
        
        languageList = findViewById(R.id.languages_list);
        languageList.setAdapter(adapter);
 
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
    		
        	/**
        	 * when the user clicks the item, we switch to its locale and show a dialogue explaining the change
        	 */
			@Override
			public void onItemClick(
					AdapterView<?> adapter,
					View view, 
					int pos,
					long id) {
				// The tag was set in getView from the entry shown in this row, so it still matches
				// after rows are recycled.
				String code = (String) view.getTag();
				
				ClockApplication app = (ClockApplication) getApplication();
				app.changeLocale(code);
				
				// Because the dialog is not cancelable, back and outside taps do nothing and its
				// button is the only way on.
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setMessage(getString(R.string.change_language_text,app.getLanguageFull(),getString(R.string.five_lettes),getString(R.string.ten_lettes),getString(R.string.minutes),getString(R.string.stop),getString(R.string.deactivate))
					)
						.setCancelable(false)
					

					.setNeutralButton(R.string.alarm_days_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(activity, AlarmClock.class);
							// With NO_HISTORY, the started screen is dropped from the back stack
							// once the user leaves it.
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
							
							Toast.makeText(activity, "You wil talk with your phone in "+app.getLanguageFull(), Toast.LENGTH_SHORT).show();

						}

					})
					

					.show();
				
			}
			
		});        
 
        animateList(languageList);
 
    }
    
    public void animateList(ListView list){
 
    	AnimationSet set = new AnimationSet(true);
 
	    Animation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
	    animationAlpha.setDuration(50);
	    set.addAnimation(animationAlpha);
	 
	    // Each row starts one own height above its place and slides down over 100 ms, while it
	    // fades in over the first 50 ms.
	    Animation animationTransform = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
	    animationTransform.setDuration(100);
	    set.addAnimation(animationTransform);
	 
	    // The 0.5 delay staggers rows by half the set's 100 ms length, so row 3 starts 150 ms
	    // after row 0.
	    LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	    list.setLayoutAnimation(controller);
    }
}
