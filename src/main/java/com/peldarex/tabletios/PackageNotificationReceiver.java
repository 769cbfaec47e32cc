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
		String s = intent.getStringExtra("package");
		String s1 = intent.getStringExtra("activity");
		if (s == null || s1 == null)
			return;
		int iNumNotifications = intent.getIntExtra("notificationCount", 0);
		activity.controller.forEachItem(true, new NotificationCountUpdater(this, s, s1,
				iNumNotifications));
	}
}
