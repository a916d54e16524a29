/*
 * Shows the stored alarms as a checkable list and turns the user's taps into changes made through
 * Alarms, with a call to Alarms.setNextAlert after each change. showAlarms rebuilds the list rows
 * and alarmIds together, so a row's position is also its index in alarmIds. Adding an alarm takes
 * two dialogs in order: first the time picker, then the repeat-days dialog. The days dialog's OK
 * button stores the alarm with the current state of the talking and lock boxes.
 */
package call.alarm2.clock;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm list: a tap switches an alarm on or off, a long press deletes it, and Add asks for
 * the time and the repeat days of a new one.
 */
public class AlarmClock extends BaseActivity {

	private ListView alarmList;
	private CheckBox talking;
	private CheckBox lock;

	// The id of the alarm shown in each row
	private final List<Integer> alarmIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		buildCreate();
	}

	/**
	 * Sets the layout and looks up every view again before wiring the listeners, so the fields
	 * always point at views of the current layout.
	 */
	@Override
	public void buildCreate() {
		setContentView(R.layout.alarm_clock);

		setCommercialsAdMob();

		talking = findViewById(R.id.checkBoxTalking);
		lock = findViewById(R.id.checkBoxLock);
		alarmList = findViewById(R.id.listViewAlarms);

		findViewById(R.id.buttonAddAlarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime();
			}
		});

		findViewById(R.id.buttonHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, HelpActivity.class));
			}
		});

		findViewById(R.id.buttonLanguage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, LanguageActivity.class));
			}
		});

		// The list has already toggled the row's check when this runs
		alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// alarmIds.get(pos) works only because showAlarms filled alarmIds in the same
				// order as the adapter rows.
				Alarms.enableAlarm(activity, alarmIds.get(pos), alarmList.isItemChecked(pos));
				Alarms.setNextAlert(activity);
			}
		});

		alarmList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				Alarms.deleteAlarm(activity, alarmIds.get(pos));
				Alarms.setNextAlert(activity);
				// Reading the alarms again after the delete removes the row and keeps alarmIds
				// lined up with the rows.
				showAlarms();
				// Returning true consumes the long press, so it does not also count as a click
				// that would toggle the row.
				return true;
			}
		});

		showAlarms();
	}

	private void showAlarms() {
		List<String> rows = new ArrayList<String>();
		List<Boolean> enabled = new ArrayList<Boolean>();
		alarmIds.clear();

		// Rows come sorted by hour, then minutes, so a row's position shifts as alarms are added
		// or removed. Cursor columns follow Alarms.ALARM_QUERY_COLUMNS: for example 2 is hour, 4
		// the coded days, 8 talking and 9 lock.
		Cursor cursor = Alarms.getAlarmsCursor(getContentResolver());
		try {
			while (cursor.moveToNext()) {
				// Only hour and minute are set, on today's date, which is all formatTime reads.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, cursor.getInt(2));
				c.set(Calendar.MINUTE, cursor.getInt(3));

				String row = Alarms.formatTime(this, c) + "  "
						+ new Alarms.DaysOfWeek(cursor.getInt(4)).toString(this);
				if (cursor.getInt(8) == 1) {
					row += "  " + getString(R.string.talking);
				}
				if (cursor.getInt(9) == 1) {
					row += "  " + getString(R.string.lock);
				}

				rows.add(row);
				alarmIds.add(cursor.getInt(0));
				enabled.add(cursor.getInt(1) == 1);
			}
		} finally {
			cursor.close();
		}

		alarmList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, rows));
		// The checks are set after setAdapter, because a new adapter starts with no row checked.
		for (int i = 0; i < rows.size(); i++) {
			alarmList.setItemChecked(i, enabled.get(i));
		}
	}

	private void pickTime() {
		Calendar now = Calendar.getInstance();
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minutes) {
				pickDays(hour, minutes);
			}
		}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(this)).show();
	}

	/** Repeat days from Monday to Sunday; none checked makes a one-shot alarm. */
	private void pickDays(final int hour, final int minutes) {
		String[] days = Alarms.DaysOfWeek.mondayFirst(new DateFormatSymbols().getWeekdays());
		// Index 0 is Monday, as in the names from mondayFirst, so each index is also the
		// DaysOfWeek bit number.
		final boolean[] checked = new boolean[7];

		new AlertDialog.Builder(this)
				.setTitle(R.string.alarm_days)
				.setMultiChoiceItems(days, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.alarm_days_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int coded = 0;
						for (int day = 0; day < 7; day++) {
							if (checked[day]) {
								// For example, Monday and Wednesday checked (indexes 0 and 2) give
								// 1 | 4 = 5. With no day checked the value stays 0, which makes a
								// one-shot alarm.
								coded |= 1 << day;
							}
						}
						int id = Alarms.addAlarm(activity, hour, minutes,
								new Alarms.DaysOfWeek(coded), talking.isChecked(), lock.isChecked());
						trackEvent(ADD_ALARM, id);
						Alarms.setNextAlert(activity);
						showAlarms();
					}
				})
				.show();
	}
}
