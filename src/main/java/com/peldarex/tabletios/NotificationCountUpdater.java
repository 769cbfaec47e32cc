package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class NotificationCountUpdater implements ItemFilter {
	final PackageNotificationReceiver outer;

	private final String packageName;

	private final String activityName;

	private final int count;

	NotificationCountUpdater(PackageNotificationReceiver receiver,
			String packageName, String activityName, int count) {
		super();
		outer = receiver;
		this.packageName = packageName;
		this.activityName = activityName;
		this.count = count;
	}

	/**
	 * Items whose count the launcher keeps itself are left unchanged but still count as matched.
	 * Other matches take the count, marked as not from the provider.
	 */
	@Override
	public boolean accept(AppItem info, SelectionResult result) {
		if (packageName.equals(info.getPackageName())
				&& activityName.equals(info.getClassName())) {
			if (!outer.activity.controller.isCountedByLauncher(info)) {
				info.setBadgeCount(count);
				info.setBadgeFromProvider(false);
				result.changed = true;
			}
			return true;
		} else {
			return false;
		}
	}
}
