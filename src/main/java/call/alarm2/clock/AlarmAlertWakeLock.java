/*
 * Keeps at most one CPU wake lock and one screen wake lock in static fields that every caller
 * shares. Each acquire method makes and acquires its lock only when none is held. release lets
 * both locks go and clears the fields, so the next acquire makes fresh locks.
 */
package call.alarm2.clock;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the wake locks that keep the CPU and the screen on while an alarm rings.
 */
public class AlarmAlertWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;
	private static PowerManager.WakeLock sScreenWakeLock;

	static synchronized void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock == null) {
			sCpuWakeLock = newWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK);
		}
	}

	@SuppressWarnings("deprecation")
	static synchronized void acquireScreenWakeLock(Context context) {
		if (sScreenWakeLock == null) {
			sScreenWakeLock = newWakeLock(context, PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);
		}
	}

	static synchronized void release() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
		if (sScreenWakeLock != null) {
			sScreenWakeLock.release();
			sScreenWakeLock = null;
		}
	}

	private static PowerManager.WakeLock newWakeLock(Context context, int flags) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(flags, "AlarmClock:" + flags);
		// The lock is acquired with no timeout, so it stays held until release is called.
		lock.acquire();
		return lock;
	}
}
