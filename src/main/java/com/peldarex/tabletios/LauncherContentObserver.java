/*
 * Content observer that asks the launcher to refresh its unread SMS count on every change. It
 * holds the activity weakly, so once the activity has been collected, changes are skipped and the
 * observer does not keep it alive.
 */
package com.peldarex.tabletios;

import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

class LauncherContentObserver extends ContentObserver
{

	public LauncherContentObserver(LauncherActivity launcherActivity, Handler handler)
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
			activity.refreshUnreadSms();
	}

	private WeakReference activityRef;
}
