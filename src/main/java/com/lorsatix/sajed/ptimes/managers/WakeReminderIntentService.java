/*
 * Base for intent services that must keep the CPU awake. A caller takes one count of a shared,
 * process-wide partial wake lock with acquireStaticLock before starting the service.
 * onHandleIntent runs the subclass's runReminder and then gives one count back, even if
 * runReminder throws.
 */
package com.lorsatix.sajed.ptimes.managers;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public abstract class WakeReminderIntentService extends IntentService
{
	public static final String LOCK_NAME_STATIC = "com.lorsatix.sajedapp.Static";

	private static PowerManager.WakeLock lockStatic = null;

	public static void acquireStaticLock(Context context)
	{
		getLock(context).acquire();
	}

	/**
	 * Synchronized so that concurrent first callers create only one lock; because it is reference
	 * counted, each acquire needs its own release.
	 */
	synchronized private static PowerManager.WakeLock getLock(Context context)
	{
		if (lockStatic == null)
		{
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
			lockStatic.setReferenceCounted(true);
		}

		return lockStatic;
	}

	public WakeReminderIntentService(String name)
	{
		super(name);
	}

	@Override
	final protected void onHandleIntent(Intent intent)
	{
		try
		{
			runReminder(intent);
		}
		finally
		{
			PowerManager.WakeLock lock = getLock(this);

			if (lock != null)
			{
				Log.v("TAG", "Releasing wakelock");
				// Release throws when the count is already zero, as when the service ran without a
				// matching acquire, and that error is swallowed.
				try
				{
					lock.release();
				}
				catch (Throwable th)
				{
					// Ignore
				}
			}
			else
			{
				Log.e("TAG", "Wakelock reference is null");
			}
		}
	}

	abstract void runReminder(Intent intent);
}
