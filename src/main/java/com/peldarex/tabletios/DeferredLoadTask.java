/*
 * Unless the activity is finishing, walks all items with PendingCheckCallback so that items still
 * pending have their packages marked removed.
 */
package com.peldarex.tabletios;

class DeferredLoadTask implements Runnable {
	final LauncherActivity activity;

	DeferredLoadTask(LauncherActivity launcherActivity) {
		super();
		activity = launcherActivity;
	}

	@Override
	public void run() {
		if (activity.isFinishing())
			return;
		activity.controller.forEachItem(true, new PendingCheckCallback(this));
	}
}
