/*
 * Runs the alarm screen that looks like an incoming call: buildCreate reads the alarm's intent
 * extras, raises the music volume, clears the pending snooze and this alarm's alert, schedules the
 * next alert and starts looping the ringtone. On the talking layout the answer button stops the
 * ring and creates text-to-speech, whose onInit speaks a prompt and starts speech recognition;
 * checkWhatHeard then picks a snooze length, a stop, or a retry through countNoHearing. The manual
 * layout offers snooze and stop buttons instead. Both paths end in snoozeAndClose or stopAndClose,
 * and onDestroy restores the volume and releases the speech engines, keyguard and wake locks.
 */
package call.alarm2.clock;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class FakeCallAlarmAlert extends BaseActivity implements
		TextToSpeech.OnInitListener, Alarms.AlarmSettings {
	

	/**
	 * Number of textViewAnimationN views that clearText empties; startListen asks for at most 5
	 * results, one per view.
	 */
	private static final int SIZE_OF_SENTENCES = 5;
	/**
	 * Player volume used while a phone call is active, applied before the data source is set.
	 */
	private static final float IN_CALL_VOLUME = 0.125f;
	private static final String TAG = "FakeCallAlarmAlert";

	private ImageButton answerButton = null;
	private Button snoozeFive;
	private Button snoozeTen;
	private Button stop;
	private TextView textTimer;
	private TransparentPanel popup;
	private CountDownTimer timer;
	
	private MediaPlayer mediaPlayer;
	private String mAlert;

	private boolean isTalking;
	private boolean isLock;

	private int alarmId;

	private Animation animShow;
	private Animation animHide;

	private SpeechRecognizer sr;
	private TextToSpeech tts;

	private ViewFlipper flipper;
	/**
	 * Failed recognitions since buildCreate reset it; the third one turns into a 2-minute snooze.
	 */
	private int numberOfNotHearing;

	/**
	 * Shared by play and stop so a player is stopped and released at most once, and so play can
	 * stop an earlier player before making a new one.
	 */
	private boolean playing;
	/**
	 * -1 means no volume has been saved yet.
	 */
	private int originalMediaVolume = -1;
	/**
	 * Read by snoozeAlarm; set by the snooze buttons, by the recognized words, or to 2 by
	 * countNoHearing. Stays 1 if nothing sets it.
	 */
	private int snoozeMinutes = 1;

	private Alarms.DaysOfWeek daysOfWeek;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		buildCreate();
	}

	/*******************************************************************************************
	 * Checks whether the alarm is a talking one and sets the content view accordingly,
	 * sets up the ads and the code popup, and starts playing the sound.
	 *******************************************************************************************/

	@Override
	public void buildCreate()
	{
		// Missing extras give alarm id 0 with talking and lock both on.
		alarmId = getIntent().getIntExtra("alarm_id", 0);
		isTalking = getIntent().getBooleanExtra("alarm_talking", true);
		isLock = getIntent().getBooleanExtra("alarm_lock", true);

		numberOfNotHearing = 0;

		/* Set the media volume to maximum, remembering the original one */
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The music-stream volume is saved before it is raised to maximum, so onDestroy can put it
		// back. A rebuild after a configuration change finds it raised already and keeps the saved one.
		if (originalMediaVolume < 0) {
			originalMediaVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

		// The pending snooze and this alarm's alert are cleared before setNextAlert schedules the
		// following alert.
		Alarms.disableSnoozeAlert(activity);
		Alarms.disableAlert(activity,alarmId);
		Alarms.setNextAlert(this);

		final String languageName = ((ClockApplication)this.getApplication()).getLanguageFull();

		// The recognizer's listener sends errors to countNoHearing and results to receiveResults.
		sr = SpeechRecognizer.createSpeechRecognizer(activity);
		sr.setRecognitionListener(new listener());

		// Without a recognition service the alarm falls back to the manual layout by clearing
		// isTalking, which also changes the flag saved with any snooze.
		if(!SpeechRecognizer.isRecognitionAvailable(this)) {
			isTalking = false;
			Toast.makeText(this, getString(R.string.recognision_not_available) , Toast.LENGTH_LONG).show();
			trackEvent("SR not available", 4);
		}

		if(isTalking) {
			
			trackEvent(IS_TALKING+languageName, 1);

			setContentView(R.layout.fake_call);

			flipper = findViewById(R.id.flipperText);

			answerButton = findViewById(R.id.imageButtonAnswer);
			answerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stop(activity);

					if(flipper != null) {
						// Animations are removed before stopping so the flipper halts on the
						// current text.
						flipper.setInAnimation(null);
						flipper.setOutAnimation(null);
						flipper.stopFlipping();	
					}

					// Text-to-speech is created only on answer. Its onInit (this activity) speaks
					// the prompt and then starts listening. One left from an earlier answer is shut
					// down first.
					if(tts != null) {
						tts.shutdown();
					}
					tts = new TextToSpeech(activity, (FakeCallAlarmAlert) activity);

					// Kept disabled until playAgain re-enables it after a failed recognition or an
					// expired or wrong code.
					answerButton.setEnabled(false);
				}

			});

			play(this, alarmId);

		} else {
			play(this, alarmId);
			setContentView(R.layout.fake_call_manual);

			snoozeFive = findViewById(R.id.buttonSnoozeFive);
			snoozeTen = findViewById(R.id.buttonSnoozeTen);
			stop = findViewById(R.id.buttonStop);

			snoozeFive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// snoozeAlarm reads snoozeMinutes, so it has to be set before snoozeAndClose.
					snoozeMinutes = 5;
					stop(activity);
					snoozeAndClose();
				}
			});

			snoozeTen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					snoozeMinutes = 10;
					stop(activity);
					snoozeAndClose();
				}
			});

			stop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stopAndClose();
				}
			});
		}

		setCommercialsAdMob();

		// Both layouts need a popup_window view: it is looked up after either setContentView, and
		// the next line dereferences it.
		popup = findViewById(R.id.popup_window);
		textTimer = popup.findViewById(R.id.textViewCodeTimer);
		popup.setVisibility(View.GONE);

		animShow = AnimationUtils.loadAnimation( this, R.anim.pop_up_show);
		animHide = AnimationUtils.loadAnimation( this, R.anim.pop_up_hide);

	}

	public void snoozeAndClose() {
		snoozeAlarm();
		finish();
	}

	// Play alarm alert audio
	private void play(Context context,int alarmId) {
		// Make sure we are stop before starting
		ContentResolver contentResolver = context.getContentResolver();
		// playAgain calls play while a player may still exist; stopping first releases that player
		// before a new one replaces it.
		if(playing){
			stop(context);
		}
		// This activity is passed as the Alarms.AlarmSettings receiver, whose reportAlarm stores
		// the alert and days logged below.
		Alarms.getAlarm(contentResolver, this, alarmId);

		Log.v(TAG, "FakeCallAlarm play() " + alarmId + " alert " + mAlert);

		mediaPlayer = new MediaPlayer();
		// On a playback error the player is released and nulled, so a later stop finds null and
		// skips the second release.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "Error occurred while playing audio.");
				mp.stop();
				mp.release();
				mediaPlayer = null;
				return true;
			}
		});

		try {

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// While a call is active only the volume changes, to 0.125; both branches load the
			// same default ringtone.
			if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				Log.v(TAG, "Using the in-call alarm");
				mediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
				setDataSourceFromResource(context.getResources(), mediaPlayer, 3);
			} else {

				setDataSourceFromResource(context.getResources(), mediaPlayer, 3);
			}
			startAlarm(mediaPlayer);
		} catch (Exception ex) {
			// Any failure while loading or starting resets the player and retries once with the
			// default alarm sound; a second failure is only logged.
			Log.v(TAG, "Using the fallback ringtone");
			try{

				Toast.makeText(context, "Media player Error, Clearing error state", Toast.LENGTH_LONG).show();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
				startAlarm(mediaPlayer);
			}catch (Exception ex2) {

				Log.e(TAG, "Failed to play fallback ringtone", ex2);
			}    
		}
		// Set even if both attempts failed, so stop still runs; it copes with a null player.
		playing = true;
	}

	private void startAlarm(MediaPlayer player)
			throws IOException, IllegalArgumentException, IllegalStateException {
		// The stream is set before prepare so the sound plays on the music stream raised in
		// buildCreate, and it loops until stop.
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setLooping(true);
		player.prepare();
		player.start();
	}

	public void stop(Context context) {
		Log.v(TAG, "FakeCallAlarmAlert stop() " + alarmId );

		// A second call finds playing false and does nothing.
		if (playing) {
			playing = false;

			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	@Override
	public void reportAlarm(int idx, boolean enabled, int hour, int minutes,
			Alarms.DaysOfWeek daysOfWeek, boolean vibrate, String message,
			String alert, boolean isTalking, boolean isLock) {
		Log.v(TAG, "FakeCallAlarmAlert reportAlarm: " + idx + " "
				+ hour + " " + minutes + " dow " + daysOfWeek + " isTalking " + isTalking + " isLock " + isLock); 

		mAlert = alert;
		this.daysOfWeek = daysOfWeek;
	}

	// Always uses the default ringtone, whatever resource is passed
	private void setDataSourceFromResource(Resources resources,
			MediaPlayer player, int res) throws IOException {
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		player.setDataSource(this, ringtone);
	}

	public void startListen() {

		// Keeps the two-letter language of the default locale, e.g. "en_US" gives "en"; "he" is
		// mapped to "iw", the legacy Java code for Hebrew.
		String localeCode = Locale.getDefault().toString().substring(0, 2);

		if(localeCode.contains("he")) {
			localeCode = "iw";
		}

		Log.d(TAG, "Listenting in locale: "+localeCode);

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, localeCode);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		// Request code 1 is the only one onActivityResult handles.
		startActivityForResult(intent, 1);
		Log.i(TAG, "Start Listening!!");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled recognition counts as not hearing, which re-prompts or, on the third miss,
		// snoozes.
		if(requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			countNoHearing();
		}

		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			receiveResults(results);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Used by the SpeechRecognizer listener for final and partial results; a bundle without
	 * RESULTS_RECOGNITION is ignored without counting a miss.
	 */
	private void receiveResults(String method,Bundle results) {

		if (results!=null && results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
			List<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			String str = "";
			for (int i = 0; i < heard.size(); i++) {
				str += heard.get(i) + "\n";
			}
			Log.d(TAG, method + " " + str);

			showWhatHeard(heard);
			checkWhatHeard(heard);
		}
	}

	/**
	 * Used by onActivityResult; a null list is ignored without counting a miss.
	 */
	private void receiveResults(List<String> heard) {

		if (heard!=null ) {
			String str = "";
			for (int i = 0; i < heard.size(); i++) {
				str += heard.get(i) + "\n";
			}

			showWhatHeard(heard);
			checkWhatHeard(heard);
		}
	}

	/**
	 * Scans every word of every alternative, and the flags build up across alternatives, so "ten"
	 * in one and "minutes" in another still match. After each word a snooze is tested before a
	 * stop; five wins when both five and ten were heard. For "ten minutes", "ten" sets ten, then
	 * "minutes" sets minutes and gives a 10-minute snooze. Nothing matched means one more miss.
	 */
	public void checkWhatHeard(List<String> text) {

		boolean minutes = false;
		boolean five = false;
		boolean ten = false;
		boolean stop = false;

		for (int j = 0; j < text.size(); j++) {
			String[] words = text.get(j).split(" ");

			for (int i = 0; i < words.length; i++) {
				// Words are compared case-sensitively against the localized strings, so "Minutes"
				// does not match.
				if(words[i].equals(getString(R.string.minutes)))
					minutes = true;

				if(words[i].equals(getString(R.string.ten_number)) || words[i].equals(getString(R.string.ten_lettes)))
					ten = true;

				if(words[i].equals(getString(R.string.five_number)) || words[i].equals(getString(R.string.five_lettes)))
					five = true;

				if(words[i].equals(getString(R.string.stop)) || words[i].equals(getString(R.string.deactivate)))
					stop = true;

				if((five || ten) && minutes) {

					String snoozeTime = "ten";
					snoozeMinutes = 10;

					if(five) {
						snoozeTime = "five";
						snoozeMinutes = 5;
					}

					tts.speak("I will try again in " + snoozeTime + " minutes", TextToSpeech.QUEUE_FLUSH, null);
					// Spins until the reply has been spoken, so snoozeAndClose does not finish the
					// activity mid-sentence.
					while(tts.isSpeaking()){}

					snoozeAndClose();

					return;
				}

				if(stop) {
					tts.speak("Good morning!", TextToSpeech.QUEUE_FLUSH, null);
					while(tts.isSpeaking()){}

					stopAndClose();
					return;
				}
			}
		}

		/* If didn't understood what were said*/
		countNoHearing();
	}

	/**
	 * Fills textViewAnimation1, 2 and so on by looking the ids up by name. If a needed view is
	 * missing, getIdentifier returns 0, findViewById returns null and the catch logs the error
	 * without starting the flipper.
	 */
	public void showWhatHeard(List<String> text) {

		try {
			for (int i = 0; i < text.size(); i++) {

				int resId = this.getResources().getIdentifier("textViewAnimation" + (i+1), "id", this.getPackageName());

				TextView textAnimated = findViewById(resId);

				textAnimated.setText("(" + (i+1) + ") \n" + text.get(i));
			}

			flipper.startFlipping();

			// Animations are attached after startFlipping and are removed again when answer is
			// pressed.
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));

		} catch(Exception e) {
			Log.e(TAG, "Couldn't load animated text", e);
		}
	}
	
	/**
	 * Only called when isTalking, since the manual layout is never given these text views.
	 */
	public void clearText() {
		for (int i = 0; i < SIZE_OF_SENTENCES; i++) {

			int resId = this.getResources().getIdentifier("textViewAnimation" + (i+1), "id", this.getPackageName());

			TextView textAnimated = findViewById(resId);
			textAnimated.setText("");
		}
	}

	/**
	 * Needs tts, which exists only after answer was pressed. The first and second misses say
	 * "Speak loud and clear!" and ring again through playAgain. The third, with the count never
	 * reset in between, snoozes for 2 minutes.
	 */
	public void countNoHearing() {
		numberOfNotHearing++;

		if(numberOfNotHearing == 3) {
			snoozeMinutes = 2;
			tts.speak("I couldn't hear you for the 3 time, I will try again in 2 minutes", TextToSpeech.QUEUE_FLUSH, null);
			while(tts.isSpeaking()){}

			snoozeAndClose();
		} else {

			tts.speak("Speak loud and clear!", TextToSpeech.QUEUE_FLUSH, null);
			while(tts.isSpeaking()){}

			playAgain();
		}
	}

	/**
	 * Snoozes unless the next scheduled alarm would ring first, then releases the wake lock in
	 * either case.
	 */
	public void snoozeAlarm() {

		// e.g. snoozeMinutes 5 adds 1000 * 60 * 5 = 300000 ms to now.
		long snoozeTime = System.currentTimeMillis() + (1000 * 60 * snoozeMinutes);
		long nextAlarmTimeDate = Alarms.calculateNextAlert(this).getAlert();

		// E.g. at 7:00 with a 10-minute snooze the snooze is 7:10; a next alarm at 7:05 is at or
		// before that, so no snooze is saved and 7:05 is shown.
		if(nextAlarmTimeDate <= snoozeTime) {
			// The next alarm comes before the snooze would, so no snooze is set
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(nextAlarmTimeDate);
			Toast.makeText(activity, getString( R.string.snooze_not_set,Alarms.formatTime(activity, c)),  Toast.LENGTH_SHORT).show();

			// Cancel the snooze alarm
			Alarms.disableSnoozeAlert(activity);
			stop(activity);
			Alarms.setNextAlert(this);

			finish();
		} else {
			// Saves the snooze with an empty message and the current talking and lock flags, then
			// reschedules.
			Alarms.saveSnoozeAlert(this, alarmId, snoozeTime, "", isTalking, isLock);       
			Alarms.setNextAlert(this);
		}

		releaseLocks();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Restores the volume saved in buildCreate.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, originalMediaVolume, AudioManager.FLAG_VIBRATE);

		if(timer != null) {
			timer.cancel();
			timer = null;
		}

		if(tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}

		if(sr != null) {
			sr.cancel();
			sr.destroy();
			sr = null;
		}

		// Gives back the lock screen and the wake locks that AlarmReceiver took for this alarm.
		if(AlarmReceiver.keyguardLock != null) {
			AlarmReceiver.keyguardLock.reenableKeyguard();
			AlarmReceiver.keyguardLock = null;
		}
		releaseLocks();
	}

	private synchronized void releaseLocks() {
		// Release the locks we've been holding
		AlarmAlertWakeLock.release();
	}
	/**
	 * Forwards recognizer errors to countNoHearing and final and partial results to
	 * receiveResults; the other callbacks only log.
	 */
	public class listener implements RecognitionListener {
		@Override
		public void onReadyForSpeech(Bundle params) {
			Log.e(TAG, "onReadyForSpeech");
		}
		@Override
		public void onBeginningOfSpeech() {
			Log.e(TAG, "onBeginningOfSpeech");
		}
		@Override
		public void onRmsChanged(float rmsdB) {
			Log.e(TAG, "onRmsChanged " + rmsdB);
		}
		@Override
		public void onBufferReceived(byte[] buffer) {
			Log.e(TAG, "onBufferReceived");
		}
		@Override
		public void onEndOfSpeech() {
			Log.e(TAG, "onEndofSpeech");
		}
		@Override
		public void onError(int error) {
			Log.e(TAG, "error " + error);

			// Every recognizer error code counts as one miss.
			countNoHearing();
		}
		@Override
		public void onResults(Bundle results) {
			// Joins the results only for logging; receiveResults reads the bundle again.
			String str = new String();
			Log.e(TAG, "onResults " + results);
			ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			for (int i = 0; i < data.size(); i++)
			{
				Log.d(TAG, "result " + data.get(i));
				str += data.get(i);
			}

			receiveResults("onResults", results);


		}
		@Override
		public void onPartialResults(Bundle partialResults) {
			Log.e(TAG, "onPartialResults");
			// Partial results are checked too, so a command can act before the final result
			// arrives.
			receiveResults("onPartialResults", partialResults);
		}
		@Override
		public void onEvent(int eventType, Bundle params) {
			Log.d(TAG, "onEvent " + eventType);
		}
	}

	@Override
	public void onAttachedToWindow() {
		// Lets the screen appear over the lock screen; the flag is added once the window is
		// attached.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		super.onAttachedToWindow();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_HOME)
		{
			Log.i(TAG, "Home Button Clicked");
		}
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Log.i(TAG, "Home Button Clicked");
		}
		return false;
	}

	/**
	 * Undoes stopAndClose's changes: buttons come back, the code popup is hidden when isLock, and
	 * the ring restarts.
	 */
	public void playAgain() {
		if(answerButton != null) {
			answerButton.setEnabled(true);
		}

		if(snoozeFive != null) {
			snoozeFive.setVisibility(View.VISIBLE);
		}

		if(snoozeTen != null) {
			snoozeTen.setVisibility(View.VISIBLE);
		}

		if(stop != null) {
			stop.setVisibility(View.VISIBLE);
		}

		if(isLock) {
			popup.startAnimation(animHide);
			popup.setVisibility(View.GONE);
		}

		play(activity, alarmId);

	}

	/**
	 * Without isLock the screen just closes. With it the ring stops and a five-character code must
	 * be typed within 30 seconds; the snooze, stop and answer controls stay hidden or disabled
	 * until playAgain.
	 */
	public void stopAndClose() {

		stop(activity);


		if(isLock) {

			if(isTalking) {
				clearText();
			}

			final String languageName = ((ClockApplication)this.getApplication()).getLanguageFull();
			trackEvent(IS_LOCK+languageName, 2);

			if(timer != null) {
				timer.cancel();
			}

			// Ticks once a second for 30 seconds, showing whole seconds left (29, 28, ...); when
			// it ends unanswered the ring starts again.
			timer = new CountDownTimer(30000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					textTimer.setText(getString(R.string.code_timer,millisUntilFinished / 1000));
				}

				@Override
				public void onFinish() {

					playAgain();
				}
			}.start();

			TextView code = popup.findViewById(R.id.textViewCode);
			EditText edit = this.findViewById(R.id.editTextCode);
			edit.setText("");

			// Four random letters with a digit in the fourth place
			String generatedCode = "";
			Random r = new Random();
			// Gives codes such as "qwe4r".
			for (int i = 0; i < 5; i++) {
				if(i != 3) {
					generatedCode = generatedCode + (char)(r.nextInt(26) + 'a');
				} else {
					generatedCode = generatedCode + r.nextInt(10);
				}

			}

			code.setText(generatedCode);

			popup.setVisibility(View.VISIBLE);

			if(answerButton != null) {
				answerButton.setEnabled(false);
			}

			if(snoozeFive != null) {
				snoozeFive.setVisibility(View.GONE);
			}

			if(snoozeTen != null) {
				snoozeTen.setVisibility(View.GONE);
			}

			if(stop != null) {
				stop.setVisibility(View.GONE);
			}

			popup.startAnimation(animShow);

			Button setCode = popup.findViewById(R.id.buttonSetCode);
			// Re-attached on each lock round; both views are read again at click time, so the code
			// shown now is the one compared.
			setCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView code = popup.findViewById(R.id.textViewCode);
					EditText edit = findViewById(R.id.editTextCode);

					// Requires an exact, case-sensitive match. A wrong code stops the countdown and
					// restarts the ringing.
					if(code.getText().toString().equals(edit.getText().toString())) {
						finish();
					} else {
						timer.cancel();
						playAgain();
					}
				}
			});

		} else {
			finish();	
		}

	}

	@Override
	public void onInit(int status) {
		// On a failed init nothing is spoken or heard and the answer button stays disabled.
		if (status == TextToSpeech.SUCCESS) {

			final ClockApplication app = ((ClockApplication)this.getApplication());

			tts.speak(getString(R.string.start_listen, app.getLanguageFull()), TextToSpeech.QUEUE_ADD, null);
			// Waits for the prompt to end so recognition does not pick up the phone's own speech.
			while(tts.isSpeaking()){}

			startListen();
		
			// Finishes the activity when an utterance whose id contains "ok" completes.
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

				@Override
				public void onStart(String utteranceId) {
					
				}

				@Override
				public void onError(String utteranceId) {
					
				}

				@Override
				public void onDone(String utteranceId) {
					if(utteranceId.indexOf("ok") != -1) {
						finish();
					}
				}
			});
		}
	}
}
