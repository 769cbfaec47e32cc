/*
 * Runs as a task that visits the items through the controller and sets the badge count on those of
 * the given type.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

/**
 * Gives every item of one type a badge count, e.g. the missed calls to the type 1 items.
 */
class BadgeSwapTask implements Runnable, ItemFilter {
	final LauncherActivity activity;
	private final int type;
	private final int count;

	BadgeSwapTask(LauncherActivity launcherActivity, int type, int count) {
		activity = launcherActivity;
		this.type = type;
		this.count = count;
	}

	@Override
	public void run() {
		activity.controller.forEachItem(true, this);
	}

	@Override
	public boolean accept(AppItem item, SelectionResult result) {
		// Only a differing count marks the result changed, so result.changed stays untouched when
		// every badge already matches.
		if (item.type == type && item.getBadgeCount() != count) {
			item.setBadgeCount(count);
			result.changed = true;
		}
		return false;
	}
}
