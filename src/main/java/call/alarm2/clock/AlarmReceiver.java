/*
 * Handles an alarm broadcast: drops it when delivered over thirty minutes late, otherwise wakes
 * the device, closes system dialogs, lifts the keyguard if it is up, and launches
 * FakeCallAlarmAlert with the alarm's extras. The keyguard lock is kept in a static field so the
 * alert activity can restore it later.
 */
package call.alarm2.clock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Glue class: connects the alarm broadcast to the FakeCallAlarmAlert activity.
 * Passes through Alarm ID, Alarm Label and the talking and lock flags.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Alarms delivered more than half an hour after their set time are ignored.
	 */
	private final static int STALE_WINDOW = 1800;

	/** The keyguard turned off for the ringing alarm. FakeCallAlarmAlert turns it back on. */
	static KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		long now = System.currentTimeMillis();
		int id = intent.getIntExtra("alarm_id", 0);
		long setFor = intent.getLongExtra("alarm_time", 0);
		Log.v("AlarmReceiver", "AlarmReceiver.onReceive() id" + id
				+ " setFor "+ setFor + " now " + now);
		// The window is 1800000 ms, thirty minutes; an intent without alarm_time gives setFor 0,
		// so any current clock exceeds it and the alarm is dropped.
		if (now > setFor + 1800000L) { //If it has been triggered more than half an hour later, ignore...
			Log.v("AlarmReceiver", 
					"AlarmReceiver ignoring stale alarm intent id" + id
					+ " setFor " + setFor + " now " + now);
		} else {

			// Wake the CPU and the screen
			AlarmAlertWakeLock.acquireCpuWakeLock(context);
			AlarmAlertWakeLock.acquireScreenWakeLock(context);

			// Close any open system dialogs
			Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.sendBroadcast(i);

			// To turn off keyguard
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// Only a locked screen gets a new lock; otherwise keyguardLock keeps whatever value it
			// had.
			if (km.inKeyguardRestrictedInputMode()) {
				keyguardLock = km.newKeyguardLock("test");
				keyguardLock.disableKeyguard();
			}

			// Start the fake call alert activity
			Intent fireAlarm = new Intent(context, FakeCallAlarmAlert.class);
			fireAlarm.putExtra("alarm_id", id);
			fireAlarm.putExtra("alarm_label", intent.getStringExtra("alarm_label"));
			fireAlarm.putExtra("alarm_talking", intent.getBooleanExtra("alarm_talking", true));
			fireAlarm.putExtra("alarm_lock", intent.getBooleanExtra("alarm_lock", true));
			// NEW_TASK is required because a receiver context has no task to start an activity in.
			fireAlarm.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION
							| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(fireAlarm);
		}
	}
}
