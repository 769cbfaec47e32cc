/*
 * Queued by bindPages on the scroll view. It scrolls to the initial page, shows the view,
 * refreshes the launcher and starts the fade-out, or finishes the activity when the column count
 * is not positive.
 */
package com.peldarex.tabletios;

import android.view.View;

import com.peldarex.tabletios.paging.PageScrollView;

/**
 * The scroll offset is pageWidth × initialPage. A width of 800 and initial page 2 gives
 * x = 1600.
 */
class PageRestoreTask implements Runnable {
	final PageLoader loader;
	private final PageScrollView scrollView;
	private final int pageWidth;

	PageRestoreTask(PageLoader parent, PageScrollView scrollView, int pageWidth) {
		this.loader = parent;
		this.scrollView = scrollView;
		this.pageWidth = pageWidth;
	}

	@Override
	public void run() {
		if (loader.launcher.getColumnCount() <= 0) {
			loader.launcher.finish();
			return;
		}
		scrollView.scrollTo(pageWidth * loader.initialPage, 0);
		scrollView.setVisibility(View.VISIBLE);
		loader.launcher.refresh();
		loader.fadeOutAndFinish(loader.launcher);
		// Cleared only after fadeOutAndFinish, which receives the activity as an argument instead
		// of reading this field.
		loader.launcher = null;
	}
}
