/*
 * Content observer that recounts missed calls on each change. It holds the activity weakly and
 * skips the update once the activity is gone.
 */
package com.peldarex.tabletios;

import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

class PageIndexObserver extends ContentObserver
{

	public PageIndexObserver(LauncherActivity launcherActivity, Handler handler)
	{
		super(handler);
		activityRef = new WeakReference(launcherActivity);
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		LauncherActivity activity = (LauncherActivity)activityRef.get();
		if(activity != null)
		{
			int count = activity.countMissedCalls();
			// A negative count is ignored, as is a count equal to the cached one. For example,
			// with 2 cached, a new count of 2 does nothing, while 3 is stored and swap 1 is
			// scheduled with it.
			if(count >= 0 && count != activity.usageCounts.missedCalls)
			{
				activity.usageCounts.missedCalls = count;
				activity.scheduleSwap(1, count);
			}
		}
	}

	private WeakReference activityRef;
}
