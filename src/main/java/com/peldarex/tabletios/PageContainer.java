package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

/**
 * Pages are addressed by index from 0 to getPageCount() - 1. A page reports the items it took and
 * gave up through addItem and removeItem.
 */
public interface PageContainer extends Iterable {
	Page getPage(int i);

	void addItem(AppItem item);

	int indexOfPage(Page p);

	void removePage(int i);

	void removeItem(AppItem item);

	int getPageCount();

	/**
	 * A page reports here that its items changed.
	 */
	void onPageChanged(int page);
}
