/*
 * Alarm clock activity variant that adds nothing to AlarmClock's startup.
 */
package call.alarm2.clock;

import android.os.Bundle;

public class AlarmClockStartForAppBrain extends AlarmClock {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

	}
}
