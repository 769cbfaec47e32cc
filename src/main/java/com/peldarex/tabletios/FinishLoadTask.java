/*
 * Posted to the launcher's handler at the end of PageLoader.run; it binds the pages and then drops
 * them, or finishes the activity.
 */
package com.peldarex.tabletios;

class FinishLoadTask implements Runnable {
	final PageLoader loader;

	FinishLoadTask(PageLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		if (loader.isCancelled() || (loader.pages == null)
				|| (loader.pages.isEmpty())) {
			loader.launcher.finish();
			return;
		}
		loader.bindPages();
		loader.pages.clear();
		loader.pages = null;
	}
}
