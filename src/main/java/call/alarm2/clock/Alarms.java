/*
 * Holds the alarm table's column names and every operation on alarms, reached through the content
 * resolver at CONTENT_URI. It also holds the one pending snooze, kept in the AlarmClock shared
 * preferences. After any change, callers run setNextAlert, which computes each enabled alarm's
 * next ring time with calculateAlarm and takes the earliest. A stored snooze wins only if it is
 * strictly earlier. The winner goes to AlarmManager as a broadcast whose extras carry its id,
 * time, label and flags. Since only one broadcast with request code 0 is ever set, each call
 * replaces the previous schedule.
 */
package call.alarm2.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The alarms, kept by AlarmProvider, and their scheduling: the earlier of the pending snooze and
 * the next enabled alarm is set with AlarmManager as a broadcast to AlarmReceiver.
 */
public class Alarms {

	public static final Uri CONTENT_URI = Uri.parse("content://call.alarm2.clock/alarm");

	static final String _ID = "_id";
	static final String ENABLED = "enabled";
	static final String HOUR = "hour";
	static final String MINUTES = "minutes";
	static final String DAYS_OF_WEEK = "daysofweek";
	static final String VIBRATE = "vibrate";
	static final String MESSAGE = "message";
	static final String ALERT = "alert";
	static final String TALKING = "talking";
	static final String LOCK = "lock";

	/**
	 * Cursors from this projection are read by position: 0 id, 1 enabled, 2 hour, 3 minutes, 4
	 * days, 5 vibrate, 6 message, 7 alert, 8 talking, 9 lock. Every cursor.getInt(n) in this code
	 * depends on that order.
	 */
	static final String[] ALARM_QUERY_COLUMNS = { _ID, ENABLED, HOUR, MINUTES, DAYS_OF_WEEK,
			VIBRATE, MESSAGE, ALERT, TALKING, LOCK };

	/**
	 * A missing snooze time reads as 0, and setNextAlert treats 0 as no snooze.
	 */
	static final String PREFERENCES = "AlarmClock";
	static final String PREF_SNOOZE_ID = "snooze_id";
	static final String PREF_SNOOZE_TIME = "snooze_time";
	static final String PREF_SNOOZE_LABEL = "snooze_label";
	static final String PREF_SNOOZE_TALKING = "snooze_talking";
	static final String PREF_SNOOZE_LOCK = "snooze_lock";

	/** Receives the settings of one alarm from getAlarm. */
	public interface AlarmSettings {
		void reportAlarm(int idx, boolean enabled, int hour, int minutes,
				DaysOfWeek daysOfWeek, boolean vibrate, String message,
				String alert, boolean isTalking, boolean isLock);
	}

	/**
	 * The repeat days of an alarm, one bit a day from Monday (bit 0) to Sunday (bit 6). A
	 * one-shot alarm has none.
	 */
	public static final class DaysOfWeek {

		private final int days;

		public DaysOfWeek(int days) {
			this.days = days;
		}

		public int getCoded() {
			return days;
		}

		public boolean isSet(int day) {
			return (days & (1 << day)) != 0;
		}

		public boolean isRepeatSet() {
			return days != 0;
		}

		/** Days from c to the first repeat day on or after it; 0 for a one-shot alarm. */
		public int getNextAlarm(Calendar c) {
			// Maps Calendar's Sunday 1 to Saturday 7 onto Monday-first indexes: Monday (2) gives 0
			// and Sunday (1) gives 6.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// For example, with c on a Wednesday (index 2) and only Friday (bit 4) set, this
			// returns 2. A repeat day equal to c's own weekday returns 0. The days != 0 test skips
			// the loop entirely for a one-shot alarm.
			for (int add = 0; days != 0 && add < 7; add++) {
				if (isSet((today + add) % 7)) {
					return add;
				}
			}
			return 0;
		}

		public String toString(Context context) {
			if (!isRepeatSet()) {
				return context.getString(R.string.once);
			}
			String[] names = mondayFirst(new DateFormatSymbols().getShortWeekdays());
			StringBuilder text = new StringBuilder();
			for (int day = 0; day < 7; day++) {
				if (isSet(day)) {
					text.append(names[day]).append(' ');
				}
			}
			// trim drops the space appended after the last name.
			return text.toString().trim();
		}

		/** Day names indexed by Calendar.SUNDAY (1) to SATURDAY (7), reordered Monday to Sunday. */
		public static String[] mondayFirst(String[] calendarNames) {
			String[] names = new String[7];
			for (int day = 0; day < 7; day++) {
				// Day 0 reads index 2 (Monday), and day 6 reads (7 % 7) + 1 = 1 (Sunday).
				// calendarNames therefore needs at least eight entries, as DateFormatSymbols
				// gives.
				names[day] = calendarNames[(day + 1) % 7 + 1];
			}
			return names;
		}
	}

	/** The alert that rings next: an alarm or the snooze. */
	public static final class NextAlert {
		final int id;
		/**
		 * Milliseconds since the epoch, passed to AlarmManager as the trigger time.
		 */
		final long alert;
		final String label;
		final boolean talking;
		final boolean lock;

		NextAlert(int id, long alert, String label, boolean talking, boolean lock) {
			this.id = id;
			this.alert = alert;
			this.label = label;
			this.talking = talking;
			this.lock = lock;
		}

		/** The time it rings; with no enabled alarm, later than any time. */
		public long getAlert() {
			return alert;
		}
	}

	public static int addAlarm(Context context, int hour, int minutes, DaysOfWeek daysOfWeek,
			boolean talking, boolean lock) {
		ContentValues values = new ContentValues();
		values.put(ENABLED, 1);
		values.put(HOUR, hour);
		values.put(MINUTES, minutes);
		values.put(DAYS_OF_WEEK, daysOfWeek.getCoded());
		values.put(TALKING, talking ? 1 : 0);
		values.put(LOCK, lock ? 1 : 0);
		Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
		// The id is the last path segment of the uri that the provider built from the new row id.
		return (int) ContentUris.parseId(uri);
	}

	public static void enableAlarm(Context context, int id, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put(ENABLED, enabled ? 1 : 0);
		// The id is bound as a selection argument, and an id with no row updates nothing.
		context.getContentResolver().update(CONTENT_URI, values, _ID + "=?",
				new String[] { String.valueOf(id) });
	}

	public static void deleteAlarm(Context context, int id) {
		context.getContentResolver().delete(CONTENT_URI, _ID + "=?",
				new String[] { String.valueOf(id) });
	}

	public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(CONTENT_URI, ALARM_QUERY_COLUMNS, null, null,
				HOUR + ", " + MINUTES);
	}

	/** Reports the alarm with this id to settings; nothing when there is none. */
	public static void getAlarm(ContentResolver contentResolver, AlarmSettings settings, int id) {
		Cursor cursor = contentResolver.query(CONTENT_URI, ALARM_QUERY_COLUMNS, _ID + "=?",
				new String[] { String.valueOf(id) }, null);
		try {
			if (cursor.moveToFirst()) {
				settings.reportAlarm(cursor.getInt(0), cursor.getInt(1) == 1, cursor.getInt(2),
						cursor.getInt(3), new DaysOfWeek(cursor.getInt(4)), cursor.getInt(5) == 1,
						cursor.getString(6), cursor.getString(7), cursor.getInt(8) == 1,
						cursor.getInt(9) == 1);
			}
		} finally {
			cursor.close();
		}
	}

	/** A fired alarm is switched off unless it repeats. */
	public static void disableAlert(Context context, final int id) {
		// Nothing happens when the id has no row, because getAlarm then never calls back.
		getAlarm(context.getContentResolver(), new AlarmSettings() {
			@Override
			public void reportAlarm(int idx, boolean enabled, int hour, int minutes,
					DaysOfWeek daysOfWeek, boolean vibrate, String message, String alert,
					boolean isTalking, boolean isLock) {
				// A repeating alarm stays enabled, and the next calculateAlarm picks its next day.
				if (!daysOfWeek.isRepeatSet()) {
					enableAlarm(context, id, false);
				}
			}
		}, id);
	}

	/** The next time, after now, that an alarm set for hour:minutes on these days rings. */
	static Calendar calculateAlarm(int hour, int minutes, DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Using <= moves an alarm set for exactly now to the next day, so the result is always
		// after now. For example, at Monday 08:00 an alarm for 07:00 on Mondays only first moves
		// to Tuesday 07:00. getNextAlarm then adds 6 days, giving next Monday 07:00.
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.add(Calendar.DAY_OF_YEAR, daysOfWeek.getNextAlarm(c));
		return c;
	}

	/** The enabled alarm that rings next; never null. */
	public static NextAlert calculateNextAlert(Context context) {
		// Start from a sentinel: id -1 and Long.MAX_VALUE remain when no alarm is enabled, and
		// setNextAlert reads that as nothing to set.
		NextAlert next = new NextAlert(-1, Long.MAX_VALUE, "", true, true);
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, ALARM_QUERY_COLUMNS,
				ENABLED + "=?", new String[] { "1" }, null);
		try {
			while (cursor.moveToNext()) {
				long time = calculateAlarm(cursor.getInt(2), cursor.getInt(3),
						new DaysOfWeek(cursor.getInt(4))).getTimeInMillis();
				// The strict < keeps the first of several equal times, in the order the unsorted
				// query returns rows.
				if (time < next.alert) {
					next = new NextAlert(cursor.getInt(0), time, cursor.getString(6),
							cursor.getInt(8) == 1, cursor.getInt(9) == 1);
				}
			}
		} finally {
			cursor.close();
		}
		return next;
	}

	/** Sets the earlier of the snooze and the next alarm, or cancels when there is neither. */
	public static void setNextAlert(Context context) {
		NextAlert next = calculateNextAlert(context);
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, 0);
		// The snooze replaces the alarm only when strictly earlier; on equal times the alarm is
		// kept.
		if (snoozeTime != 0 && snoozeTime < next.alert) {
			next = new NextAlert(prefs.getInt(PREF_SNOOZE_ID, -1), snoozeTime,
					prefs.getString(PREF_SNOOZE_LABEL, ""),
					prefs.getBoolean(PREF_SNOOZE_TALKING, true),
					prefs.getBoolean(PREF_SNOOZE_LOCK, true));
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The cancel matches the scheduled broadcast because PendingIntent matching ignores
		// extras, so an intent without them still names it.
		if (next.alert == Long.MAX_VALUE) {
			am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
			return;
		}
		intent.putExtra("alarm_id", next.id);
		intent.putExtra("alarm_time", next.alert);
		intent.putExtra("alarm_label", next.label);
		intent.putExtra("alarm_talking", next.talking);
		intent.putExtra("alarm_lock", next.lock);
		// FLAG_UPDATE_CURRENT writes the new extras into any existing PendingIntent with the same
		// request code, and set then replaces its trigger time.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// RTC_WAKEUP wakes the device at that wall-clock time.
		am.set(AlarmManager.RTC_WAKEUP, next.alert, sender);
	}

	public static void saveSnoozeAlert(Context context, int id, long time, String label,
			boolean talking, boolean lock) {
		// Only one snooze is stored; saving again overwrites all five values of the previous one.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putInt(PREF_SNOOZE_ID, id)
				.putLong(PREF_SNOOZE_TIME, time)
				.putString(PREF_SNOOZE_LABEL, label)
				.putBoolean(PREF_SNOOZE_TALKING, talking)
				.putBoolean(PREF_SNOOZE_LOCK, lock)
				.commit();
	}

	public static void disableSnoozeAlert(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.remove(PREF_SNOOZE_ID)
				.remove(PREF_SNOOZE_TIME)
				.remove(PREF_SNOOZE_LABEL)
				.remove(PREF_SNOOZE_TALKING)
				.remove(PREF_SNOOZE_LOCK)
				.commit();
	}

	/** The time as the user's 12/24-hour setting shows it. */
	public static String formatTime(Context context, Calendar c) {
		// The same time shows as 7:05 AM with h:mm aa and as 07:05 with HH:mm.
		String format = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm aa";
		return DateFormat.format(format, c).toString();
	}
}
