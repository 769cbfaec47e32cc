package com.peldarex.tabletios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageNotificationReceiver extends BroadcastReceiver {
	final LauncherActivity activity;

	PackageNotificationReceiver(LauncherActivity launcherActivity) {
		super();
		activity = launcherActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing count extra is treated as 0. Only items whose package and class both match are
		// updated, so a broadcast without either name matches nothing.
		String packageName = intent.getStringExtra("package");
		String activityName = intent.getStringExtra("activity");
		if (packageName == null || activityName == null)
			return;
		int count = intent.getIntExtra("notificationCount", 0);
		activity.controller.forEachItem(true, new NotificationCountUpdater(this, packageName, activityName,
				count));
	}
}
