package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class PendingCheckCallback implements ItemFilter {
	final DeferredLoadTask parent;

	PendingCheckCallback(DeferredLoadTask runnable) {
		parent = runnable;
	}

	/**
	 * Marks the package of each item still pending as removed, and the result dirty.
	 * Always returns false.
	 */
	@Override
	public boolean accept(AppItem item, SelectionResult result) {
		if (item.pending) {
			parent.activity.database.markPackageRemoved(item.getPackageName());
			result.dirty = true;
		}
		return false;
	}
}
