/*
 * Final step of finishLoading: it restarts the transition when a folder was open before the fade,
 * and otherwise restores home.
 */
package com.peldarex.tabletios;

class LauncherFinishTask implements Runnable {
	final PageLoader loader;
	private final LauncherActivity activity;
	private final boolean reopen;

	LauncherFinishTask(PageLoader parent, boolean reopen,
			LauncherActivity activity) {
		this.loader = parent;
		this.reopen = reopen;
		this.activity = activity;
	}

	@Override
	public void run() {
		if (reopen)
			activity.startTransition(true);
		else
			activity.restoreHome();
	}
}
