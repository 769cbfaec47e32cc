/*
 * Item filter that BadgeCountReceiver passes to forEachItem. It writes the broadcast's count into
 * each item whose package and class names both match, flags the result as changed, and returns
 * true for every match, whether or not it changed anything.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class BadgeCountUpdater implements ItemFilter {
	final BadgeCountReceiver outer;

	private final String packageName;

	private final String activityName;

	private final int count;

	BadgeCountUpdater(BadgeCountReceiver receiver,
			String packageName, String activityName, int count) {
		super();
		outer = receiver;
		this.packageName = packageName;
		this.activityName = activityName;
		this.count = count;
	}

	@Override
	public boolean accept(AppItem info, SelectionResult result) {
		if (packageName.equals(info.getPackageName())
				&& activityName.equals(info.getClassName())) {
			// A badge broadcast only replaces counts that came from the same source.
			if (!outer.activity.controller.isCountedByLauncher(info))
				if (info.getBadgeCount() != 0) {
					// A nonzero count is overwritten only when it came from the provider. A count
					// set some other way is kept, but the item still counts as matched.
					if (info.isBadgeFromProvider()) {
						info.setBadgeCount(count);
						info.setBadgeFromProvider(true);
						result.changed = true;
					}
				} else {
					// A zero count is always replaced. For example, a badge of 0 and a broadcast
					// count of 4 give 4, marked as from the provider.
					info.setBadgeCount(count);
					info.setBadgeFromProvider(true);
					result.changed = true;
					return true;
				}
			return true;
		} else {
			return false;
		}
	}
}
