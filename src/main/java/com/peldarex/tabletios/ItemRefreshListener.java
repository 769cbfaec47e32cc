/*
 * On each counter change, walks all items with HandleMatchVisitor. The visitor writes the new
 * count as the badge of each item whose package the type resolver reports as the messages package.
 */
package com.peldarex.tabletios;

import iandroid.system.badge.CounterListener;
import iandroid.system.badge.ObservableCounter;

class ItemRefreshListener implements CounterListener {
	final LauncherActivity activity;

	ItemRefreshListener(LauncherActivity launcherActivity) {
		super();
		activity = launcherActivity;
	}

	@Override
	public void onCountChanged(ObservableCounter counter, int count) {
		// The resolver is fetched again on every change, not cached here.
		AppTypeResolver resolver = activity.controller.getTypeResolver();
		activity.controller.forEachItem(true, new HandleMatchVisitor(this, resolver,
				count));
	}
}
