/*
 * A Runnable built for one item, run at once or handed to dropIntoCurrentPage. It marks the pages
 * holding the item, refreshes an open folder and saves.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

/**
 * Runs after a dropped item has found its place: the page that took it writes its positions
 * again, the open folder's pages go back into the folder, and the layout is saved.
 */
public class RemapTask implements Runnable {
	final HomeScreenController owner;
	private final AppItem item;

	public RemapTask(HomeScreenController owner, AppItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		// Scans every page because the item's page is not known here; null pages are skipped.
		for (int i = 0; i < owner.getPageCount(); i++) {
			Page page = owner.getPage(i);
			if (page != null && page.indexOf(item) >= 0)
				page.setMessed(true);
		}
		ConfigProvider folder = owner.workspace.getFolderController();
		if (folder.isOpen())
			folder.updateLayout();
		owner.activity.saveLayout();
	}
}
