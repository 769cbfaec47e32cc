/*
 * A one-shot Runnable holding the target page; run reaches the activity through the
 * ScrollToPageRunnable that made it.
 */
package com.peldarex.tabletios;

/**
 * Posted after the relayout of an orientation change: the scroll is repeated once the pages have
 * their new width, then the pages around it and the indicator are refreshed.
 */
class PostScrollTask implements Runnable {
	final ScrollToPageRunnable outer;
	private final int page;

	PostScrollTask(ScrollToPageRunnable runnable, int page) {
		outer = runnable;
		this.page = page;
	}

	@Override
	public void run() {
		LauncherActivity activity = outer.activity;
		// The scroll x is page times page width: page 2 at 1080 px gives 2160.
		activity.scrollContainer.scrollTo(page * activity.pageWidth, 0);
		activity.refresh();
	}
}
