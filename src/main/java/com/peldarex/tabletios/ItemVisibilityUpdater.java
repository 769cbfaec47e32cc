/*
 * Frees memory held by pages and caches. It stops icon animations on workspace pages, folder pages
 * and the dock, and recycles icons on off-screen pages and folder pages that are not visible.
 * While paused it recycles every icon and drops the dock and wallpaper images. It then clears the
 * font, drag and object pool caches.
 */
package com.peldarex.tabletios;

import android.view.View;

import com.peldarex.tabletios.paging.PageSlots;

import graphics.pool.ObjectPool;

class ItemVisibilityUpdater
{

	public void run()
	{
		int screenLeft = activity.scrollContainer.getScrollX();
		// Skips the first and last children of the page container; only the pages between them are
		// checked.
		for(int k = 1; k < activity.pageContainer.getChildCount() - 1; k++)
		{
			PageSlots page = activity.getPageAt(k);
			if(page != null)
			{
				// Example with pageWidth 1000 and scrollX 2000: page 2 spans 2000 to 3000 and
				// stays. Page 1 ends at 2000 and page 3 starts at 3000, so both count as hidden.
				int pageLeft = activity.pageWidth * k;
				// Pages outside the visible scroll range, or all pages while paused, release their icons
				boolean hidden = activity.paused || activity.pageWidth + pageLeft <= screenLeft || pageLeft >= activity.pageWidth + screenLeft;
				page.stopAnimations();
				if(hidden)
					page.recycleIcons();
			}
		}

		if(activity.folderController.isOpen())
		{
			for(int l = 0; l < activity.folderController.getPageCount(); l++)
			{
				PageSlots folderPage = activity.folderController.getPage(l);
				if(folderPage == null)
					continue;
				folderPage.stopAnimations();
				if(activity.paused || !activity.folderScrollContainer.isContentVisible(l))
					folderPage.recycleIcons();
			}

		}
		activity.dockBar.stopAnimations();
		// The dock icons, wallpaper drawable and dock bitmap are dropped only while paused.
		if(activity.paused)
		{
			activity.dockBar.recycleIcons();
			activity.controller.clearWallpaperDrawable();
			activity.controller.clearDockBitmap();
			// Invisible, so the container keeps its layout space.
			activity.springboardContainer.setVisibility(View.INVISIBLE);
		}
		activity.controller.getFontCache().clearCache();
		// Drag resources are kept while a drag is in progress.
		if(!activity.dragController.isDragging())
			activity.dragController.releaseResources();
		ObjectPool.clearAll();
	}

	final LauncherActivity activity;

	public ItemVisibilityUpdater(LauncherActivity launcherActivity)
	{
		super();
		activity = launcherActivity;
	}
}
