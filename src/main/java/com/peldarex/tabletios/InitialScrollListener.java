/*
 * One-shot layout listener. On the page container's first layout it unregisters itself, lays out
 * the pages and starts a PageLoader at the requested page.
 */
package com.peldarex.tabletios;

import android.view.ViewTreeObserver;

class InitialScrollListener
	implements ViewTreeObserver.OnGlobalLayoutListener
{

	public InitialScrollListener(LauncherActivity launcherActivity)
	{
		initialPage = -1;
		activity = launcherActivity;
	}

	@Override
	public void onGlobalLayout()
	{
		activity.pageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		activity.relayoutPages(false);
		// An initialPage of -1 or 0 means no page was requested, so the loader gets true and page
		// 1. For example, initialPage 3 gives false and page 3.
		activity.pendingTask = new PageLoader(activity, initialPage <= 0);
		activity.pendingTask.initialPage = initialPage <= 0 ? 1 : initialPage;
		activity.pendingTask.start();
	}

	final LauncherActivity activity;
	public int initialPage;
}
