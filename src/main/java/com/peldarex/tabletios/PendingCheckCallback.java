package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class PendingCheckCallback implements ItemFilter {
	final DeferredLoadTask parent;

	PendingCheckCallback(DeferredLoadTask runnable) {
		parent = runnable;
	}

	/**
	 * Asks the icon cache to refresh each pending item's package and marks the result dirty.
	 * Always returns false.
	 */
	@Override
	public boolean accept(AppItem fact, SelectionResult result) {
		if (fact.pending) {
			parent.activity.database.markPackageRemoved(fact.getPackageName());
			result.dirty = true;
		}
		return false;
	}
}
