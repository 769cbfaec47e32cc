package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class HandleMatchVisitor implements ItemFilter {
	final ItemRefreshListener outer;

	private final AppTypeResolver resolver;

	private final int count;

	HandleMatchVisitor(ItemRefreshListener listener,
			AppTypeResolver resolver, int count) {
		super();
		outer = listener;
		this.resolver = resolver;
		this.count = count;
	}

	/**
	 * Sets count as the badge count on items whose package matches. Returns true only for
	 * matches.
	 */
	@Override
	public boolean accept(AppItem item, SelectionResult result) {
		if (resolver.isMessagesPackage(item.getPackageName())) {
			item.setBadgeCount(count);
			result.changed = true;
			return true;
		} else {
			return false;
		}
	}
}
