package com.peldarex.tabletios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BadgeCountReceiver extends BroadcastReceiver {
	final LauncherActivity activity;

	BadgeCountReceiver(LauncherActivity launcherActivity) {
		super();
		activity = launcherActivity;
	}

	/**
	 * A missing count extra is treated as 0. Only items whose package and class both match are
	 * updated, so a broadcast without either name matches nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("badge_count_package_name");
		String activityName = intent.getStringExtra("badge_count_class_name");
		if (packageName == null || activityName == null)
			return;
		int count = intent.getIntExtra("badge_count", 0);
		activity.controller.forEachItem(true, new BadgeCountUpdater(this, packageName, activityName,
				count));
	}
}
