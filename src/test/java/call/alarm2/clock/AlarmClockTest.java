/*
 * Drives the alarm list screen under Robolectric the way a user would, then checks the list, the
 * stored rows and the single broadcast AlarmManager holds. start launches the app's launcher
 * activity, a subclass of AlarmClock, and addAlarm goes through the Add button and both dialogs.
 * scheduled and scheduledIntent read the next alarm in the shadow AlarmManager and the intent
 * inside its PendingIntent. Other test classes reuse inMinutes and scheduled.
 */
package call.alarm2.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.appbrain.AppBrainBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

	static ActivityController<AlarmClockStartForAppBrain> start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup takes the activity through create, start and resume, so its views and list exist
		// on return.
		return Robolectric.buildActivity(AlarmClockStartForAppBrain.class, launch).setup();
	}

	/** Today's or tomorrow's time this many minutes from now, to the minute. */
	static Calendar inMinutes(int minutes) {
		Calendar c = Calendar.getInstance();
		// Adding the minutes first lets the time cross midnight: 23:30 plus 120 minutes is 01:30
		// the next day. Seconds are cleared to match calculateAlarm, which rings on the minute.
		c.add(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Adds an alarm as a user would: the flags, Add, the time picker, the days dialog. */
	static void addAlarm(AlarmClock clock, Calendar time, boolean talking, boolean lock,
			int... days) {
		((CheckBox) clock.findViewById(R.id.checkBoxTalking)).setChecked(talking);
		((CheckBox) clock.findViewById(R.id.checkBoxLock)).setChecked(lock);
		clock.findViewById(R.id.buttonAddAlarm).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work, so the days dialog opened from the picker is the
		// latest dialog when it is read.
		shadowOf(clock.getMainLooper()).idle();
		AlertDialog daysDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int day : days) {
			// days are Monday-first indexes from 0 (Monday) to 6 (Sunday), and each click toggles
			// that day's box.
			daysDialog.getListView().performItemClick(null, day, day);
		}
		daysDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(clock.getMainLooper()).idle();
	}

	/** Starts the app and opens a screen with one of AlarmClock's buttons. */
	static <T extends Activity> T openFromAlarmClock(int button, Class<T> screen) {
		AlarmClock clock = start().get();
		clock.findViewById(button).performClick();
		// The button only asks for the screen; building it from the recorded intent creates it for
		// real.
		Intent next = shadowOf(clock).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static ShadowAlarmManager.ScheduledAlarm scheduled() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		// Returns null when nothing is scheduled, as after a cancel.
		return shadowOf(am).peekNextScheduledAlarm();
	}

	static Intent scheduledIntent() {
		return shadowOf(scheduled().operation).getSavedIntent();
	}

	@Test
	public void startShowsTheBannerAndTheInterstitialEverySixthStart() {
		AlarmClock clock = start().get();
		LinearLayout ads = (LinearLayout) clock.findViewById(R.id.linearLayoutAdmob);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AppBrainBanner);

		// With the first start, this makes six launches of the app.
		for (int i = 2; i <= 6; i++) {
			start();
		}
		assertEquals(0, clock.getSharedPreferences("AlarmClock", 0).getInt("version", -1));
	}

	@Test
	public void addedAlarmsAreListedStoredAndTheEarlierScheduled() {
		AlarmClock clock = start().get();
		// A daily alarm three hours away and a one-shot alarm two hours away. The one-shot is
		// earlier and, being inserted second into an empty table, gets id 2.
		addAlarm(clock, inMinutes(180), true, false, 0, 1, 2, 3, 4, 5, 6);
		addAlarm(clock, inMinutes(120), false, true);

		ListView list = (ListView) clock.findViewById(R.id.listViewAlarms);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
		Cursor cursor = Alarms.getAlarmsCursor(clock.getContentResolver());
		assertEquals(2, cursor.getCount());
		cursor.close();

		Intent alert = scheduledIntent();
		assertEquals(inMinutes(120).getTimeInMillis(), scheduled().getTriggerAtMs());
		assertEquals(inMinutes(120).getTimeInMillis(), alert.getLongExtra("alarm_time", 0));
		assertEquals(2, alert.getIntExtra("alarm_id", 0));
		assertFalse(alert.getBooleanExtra("alarm_talking", true));
		assertTrue(alert.getBooleanExtra("alarm_lock", false));
	}

	@Test
	public void switchingOffAndDeletingScheduleAgain() {
		ActivityController<AlarmClockStartForAppBrain> controller = start();
		AlarmClock clock = controller.get();
		addAlarm(clock, inMinutes(180), true, false);
		addAlarm(clock, inMinutes(120), true, false);
		ListView list = (ListView) clock.findViewById(R.id.listViewAlarms);
		// Rows sort by hour and minute, so the 120-minute alarm is not always first. At 21:30 it
		// falls at 23:30 while the other falls at 00:30, which sorts first, so earlier becomes 1.
		int earlier = list.getAdapter().getItem(0).toString().startsWith(
				Alarms.formatTime(clock, inMinutes(120))) ? 0 : 1;

		// The click clears the row's check, which disables that alarm and leaves only the later
		// one scheduled.
		list.performItemClick(null, earlier, 0);
		assertFalse(list.isItemChecked(earlier));
		assertEquals(inMinutes(180).getTimeInMillis(), scheduled().getTriggerAtMs());

		// A rotation rebuilds the screen in the same activity
		Configuration landscape = new Configuration(clock.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertSame(clock, controller.get());
		ListView rebuilt = (ListView) clock.findViewById(R.id.listViewAlarms);
		assertNotSame(list, rebuilt);

		// Deleting the other row removes the only enabled alarm, so setNextAlert cancels and
		// nothing stays scheduled.
		rebuilt.getOnItemLongClickListener().onItemLongClick(rebuilt, null, 1 - earlier, 0);
		assertEquals(1, rebuilt.getAdapter().getCount());
		assertEquals(null, scheduled());
	}
}
