package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class HandleMatchVisitor implements ItemFilter {
	final ItemRefreshListener outer;

	private final AppTypeResolver filter;

	private final int position;

	HandleMatchVisitor(ItemRefreshListener listener,
			AppTypeResolver resolver, int value0) {
		super();
		outer = listener;
		filter = resolver;
		position = value0;
	}

	/**
	 * Sets position as the badge count on items whose package matches. Returns true only for
	 * matches.
	 */
	@Override
	public boolean accept(AppItem fact, SelectionResult result) {
		if (filter.isMessagesPackage(fact.getPackageName())) {
			fact.setBadgeCount(position);
			result.changed = true;
			return true;
		} else {
			return false;
		}
	}
}
