package com.peldarex.tabletios;

import android.view.View;

import com.peldarex.tabletios.paging.PageScrollView;

/**
 * page holds the page width in pixels, so the scroll offset is width × visiblePages. A width of
 * 800 and 2 visible pages gives x = 1600.
 */
class PageRestoreTask implements Runnable {
	final PageLoader loader;
	private final PageScrollView scrollView;
	private final int page;

	PageRestoreTask(PageLoader parent, PageScrollView scrollView, int page) {
		this.loader = parent;
		this.scrollView = scrollView;
		this.page = page;
	}

	@Override
	public void run() {
		if (loader.launcher.getColumnCount() <= 0) {
			loader.launcher.finish();
			return;
		}
		scrollView.scrollTo(page * loader.visiblePages, 0);
		scrollView.setVisibility(View.VISIBLE);
		loader.launcher.refresh();
		loader.fadeOutAndFinish(loader.launcher);
		// Cleared after fadeOutAndFinish, which gets the activity as an argument; the loader no
		// longer holds it.
		loader.launcher = null;
	}
}
