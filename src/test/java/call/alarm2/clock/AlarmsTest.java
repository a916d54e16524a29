/*
 * Checks calculateNextAlert and disableAlert on a repeating alarm stored directly through Alarms.
 */
package call.alarm2.clock;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	@Test
	public void aRepeatingAlarmSkipsDaysNotChosenAndStaysOnWhenItFires() {
		Context app = RuntimeEnvironment.getApplication();
		// Only the weekday of the day after tomorrow, at a time that has passed today
		Calendar expected = AlarmClockTest.inMinutes(-60);
		expected.add(Calendar.DAY_OF_YEAR, 2);
		// The Monday-first index that DaysOfWeek uses, so 1 << weekday selects only that day.
		int weekday = (expected.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int id = Alarms.addAlarm(app, expected.get(Calendar.HOUR_OF_DAY),
				expected.get(Calendar.MINUTE), new Alarms.DaysOfWeek(1 << weekday), true, false);
		// Today's time has passed, so calculateAlarm starts from tomorrow and getNextAlarm adds
		// one more day.
		assertEquals(expected.getTimeInMillis(), Alarms.calculateNextAlert(app).getAlert());

		Alarms.disableAlert(app, id);
		assertEquals(expected.getTimeInMillis(), Alarms.calculateNextAlert(app).getAlert());
	}
}
