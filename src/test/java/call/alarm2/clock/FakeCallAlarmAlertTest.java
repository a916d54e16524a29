/*
 * Runs the ringing screen started by a real scheduled alarm broadcast and checks its behaviour
 * through Robolectric shadows. These cover the media player, wake lock, keyguard, audio volume,
 * toasts, text to speech and speech recognition results. ring is the common start: it stores a
 * one-shot alarm an hour away, schedules it, sends the scheduled PendingIntent and builds the
 * activity the receiver started. Every MediaPlayer created is recorded so that ringing looks at
 * the newest one. assertSnoozedFor checks the new schedule against the clock read before and after
 * the action.
 */
package call.alarm2.clock;

import static call.alarm2.clock.AlarmClockTest.inMinutes;
import static call.alarm2.clock.AlarmClockTest.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FakeCallAlarmAlertTest {

	private Application app;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private int alarmId;

	@Before
	public void ringtone() {
		app = RuntimeEnvironment.getApplication();
		// Registers a one-minute default ringtone so a MediaPlayer can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Players are collected in creation order, so ringing always inspects the newest.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	static void installRecognizer() {
		ComponentName service = new ComponentName("speech.recognizer", "speech.recognizer.Service");
		Application app = RuntimeEnvironment.getApplication();
		// Makes a service with the recognition interface known to the package manager, so speech
		// recognition shows as available.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service,
				new IntentFilter(RecognitionService.SERVICE_INTERFACE));
	}

	/** A one-shot alarm an hour on, whose broadcast AlarmManager sends; opens what it starts. */
	ActivityController<FakeCallAlarmAlert> ring(boolean talking, boolean lock) throws Exception {
		Calendar time = inMinutes(60);
		alarmId = Alarms.addAlarm(app, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				new Alarms.DaysOfWeek(0), talking, lock);
		Alarms.setNextAlert(app);
		scheduled().operation.send();
		// Idling delivers the broadcast, and whatever it started is then the next started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(FakeCallAlarmAlert.class, started).setup();
	}

	boolean ringing() {
		MediaPlayer player = players.get(players.size() - 1);
		// Ringing means started and looping, so paused, stopped or non-looping playback counts as
		// not ringing.
		return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && player.isLooping();
	}

	static void assertSnoozedFor(int minutes, long before) {
		long at = scheduled().getTriggerAtMs();
		// The trigger must fall between before and now, each plus the snooze; for 5 minutes that
		// is at least 300000 ms after before.
		assertTrue(at >= before + minutes * 60000L);
		assertTrue(at <= System.currentTimeMillis() + minutes * 60000L);
	}

	static TextToSpeech answer(FakeCallAlarmAlert alert) {
		alert.findViewById(R.id.imageButtonAnswer).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Reporting SUCCESS to the init listener lets the screen go on to speak.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	static Intent hear(FakeCallAlarmAlert alert, String... phrases) {
		// Answers the recognition request that the screen started for a result, with these phrases
		// as the results list, in order.
		Intent listen = shadowOf(alert).getNextStartedActivityForResult().intent;
		shadowOf(alert).receiveResult(listen, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
						new ArrayList<String>(Arrays.asList(phrases))));
		return listen;
	}

	@Test
	public void aStaleAlarmOpensNothingAFreshOneRingsOverTheLockScreenAndGivesItBack()
			throws Exception {
		// The alarm time is 31 minutes in the past, and the receiver starts no screen for it.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("alarm_id", 1)
				.putExtra("alarm_time", System.currentTimeMillis() - 31 * 60000L));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
		// Puts the keyguard in restricted input mode, as on a locked device.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		// The default ringtone fails to open while the default alarm sound can play, so the
		// ringing check below passes only on the alarm sound.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new IOException());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		AlarmAlertWakeLock.release(); // those an earlier test's alarm kept, as a new process has none
		ActivityController<FakeCallAlarmAlert> controller = ring(false, false);
		FakeCallAlarmAlert alert = controller.get();
		assertTrue(ringing());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		WindowManager.LayoutParams window = alert.getWindow().getAttributes();
		assertEquals(WindowManager.LayoutParams.TYPE_BASE_APPLICATION, window.type);
		// The screen shows over the lock screen as an ordinary app window, with the keyguard lock
		// disabled while it rings.
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertFalse(shadowOf(keyguard.newKeyguardLock("check")).isEnabled());
		assertEquals(alarmId, alert.getIntent().getIntExtra("alarm_id", 0));
		assertFalse(alert.getIntent().getBooleanExtra("alarm_talking", true));
		assertFalse(alert.getIntent().getBooleanExtra("alarm_lock", true));
		// The fired alarm was one-shot, so it is now disabled, and with no snooze nothing remains
		// scheduled.
		assertEquals(Long.MAX_VALUE, Alarms.calculateNextAlert(app).getAlert());
		assertNull(scheduled());

		alert.findViewById(R.id.buttonStop).performClick();
		assertTrue(alert.isFinishing());
		controller.destroy();
		// Destroying the screen enables the keyguard again and releases the wake lock.
		assertTrue(shadowOf(keyguard.newKeyguardLock("check")).isEnabled());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void manualSnoozeIsScheduledRingsAgainAndTheVolumeIsPutBack() throws Exception {
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		ActivityController<FakeCallAlarmAlert> controller = ring(false, false);
		FakeCallAlarmAlert alert = controller.get();
		assertTrue(ringing());
		// Ringing raises the music stream to its maximum; the 3 set above comes back once the
		// screen is destroyed.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Configuration landscape = new Configuration(alert.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The screen rotates in place and keeps ringing.
		controller.configurationChange(landscape);
		assertSame(alert, controller.get());
		assertTrue(ringing());

		long before = System.currentTimeMillis();
		alert.findViewById(R.id.buttonSnoozeFive).performClick();
		assertSnoozedFor(5, before);
		assertFalse(ringing());
		assertTrue(alert.isFinishing());
		controller.destroy();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Firing the snooze starts the ringing screen again for the same alarm id.
		scheduled().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(FakeCallAlarmAlert.class.getName(), again.getComponent().getClassName());
		assertEquals(alarmId, again.getIntExtra("alarm_id", 0));
	}

	@Test
	public void noSnoozeWhenTheNextAlarmComesFirst() throws Exception {
		FakeCallAlarmAlert alert = ring(false, false).get();
		Calendar soon = inMinutes(3);
		// A second alarm three minutes away comes before a ten-minute snooze.
		Alarms.addAlarm(app, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE),
				new Alarms.DaysOfWeek(0), true, true);

		alert.findViewById(R.id.buttonSnoozeTen).performClick();
		// The snooze is dropped with a toast naming that alarm's time, and that alarm stays the
		// scheduled one.
		assertEquals(app.getString(R.string.snooze_not_set, Alarms.formatTime(app, soon)),
				ShadowToast.getTextOfLatestToast());
		assertEquals(soon.getTimeInMillis(), scheduled().getTriggerAtMs());
		assertTrue(alert.isFinishing());
	}

	@Test
	public void lockModeAsksForTheCodeAndRingsAgainOnAWrongCodeOrTimeout() throws Exception {
		FakeCallAlarmAlert alert = ring(false, true).get();
		View popup = alert.findViewById(R.id.popup_window);
		TextView code = (TextView) alert.findViewById(R.id.textViewCode);
		EditText edit = (EditText) alert.findViewById(R.id.editTextCode);
		assertEquals(View.GONE, popup.getVisibility());

		alert.findViewById(R.id.buttonStop).performClick();
		assertFalse(ringing());
		assertEquals(View.VISIBLE, popup.getVisibility());
		// The code looks like abc4d: three lowercase letters, a digit and one more letter.
		assertTrue(code.getText().toString().matches("[a-z]{3}[0-9][a-z]"));
		// After two seconds the countdown text has been filled in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(((TextView) alert.findViewById(R.id.textViewCodeTimer)).getText().length() > 0);
		edit.setText("wrong");
		alert.findViewById(R.id.buttonSetCode).performClick();
		// A wrong code hides the popup and starts the ringing again.
		assertTrue(ringing());
		assertEquals(View.GONE, popup.getVisibility());

		alert.findViewById(R.id.buttonStop).performClick();
		// Leaving the code unentered for 31 seconds also starts the ringing again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(ringing());

		alert.findViewById(R.id.buttonStop).performClick();
		// Typing the shown code back in stops the alarm and closes the screen.
		edit.setText(code.getText());
		alert.findViewById(R.id.buttonSetCode).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void talkingModeListensAndTheThirdMissSnoozesTwoMinutes() throws Exception {
		FakeCallAlarmAlert manual = ring(true, false).get();
		// With no recognizer, a talking alarm shows no answer button and tells the user by toast.
		assertNull(manual.findViewById(R.id.imageButtonAnswer));
		assertEquals(app.getString(R.string.recognision_not_available),
				ShadowToast.getTextOfLatestToast());

		installRecognizer();
		FakeCallAlarmAlert alert = ring(true, false).get();
		assertTrue(ringing());
		TextToSpeech tts = answer(alert);
		assertFalse(ringing());
		// Answering stops the ring, and the speech engine announces that it is listening in
		// English.
		assertEquals(app.getString(R.string.start_listen, "English"),
				shadowOf(tts).getLastSpokenText());
		Intent listen = hear(alert, "good morning");
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
		assertEquals("en", listen.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// Each heard phrase is shown numbered by attempt. A phrase that is not a command brings a
		// spoken prompt and the ringing again.
		assertEquals("(1) \ngood morning",
				((TextView) alert.findViewById(R.id.textViewAnimation1)).getText().toString());
		assertEquals("Speak loud and clear!", shadowOf(tts).getLastSpokenText());
		assertTrue(ringing());

		// Two more misses, "ten" and "minutes" heard separately, make three in all, and the third
		// miss snoozes for two minutes.
		answer(alert);
		hear(alert, "ten");
		answer(alert);
		long before = System.currentTimeMillis();
		hear(alert, "minutes");
		assertSnoozedFor(2, before);
		assertTrue(alert.isFinishing());
	}

	@Test
	public void talkingCommandsSnoozeFiveOrTenOrStop() throws Exception {
		installRecognizer();
		// Each command comes second, after a miss, so the screen also acts on a later result in
		// the list.
		String[] heard = { "stop it", "five minutes", "10 minutes" };
		int[] snooze = { 0, 5, 10 };
		for (int i = 0; i < heard.length; i++) {
			FakeCallAlarmAlert alert = ring(true, false).get();
			answer(alert);
			long before = System.currentTimeMillis();
			hear(alert, "what", heard[i]);
			assertTrue(alert.isFinishing());
			if (snooze[i] > 0) {
				assertSnoozedFor(snooze[i], before);
			} else {
				// Stopping leaves no snooze, and every alarm here was one-shot, so nothing is
				// scheduled.
				assertNull(scheduled());
			}
		}
	}
}
