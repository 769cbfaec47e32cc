package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

/**
 * Pages are addressed by index from 0 to getPageCount() - 1.
 */
public interface PageContainer extends Iterable  {
	Page getPage(int i);
	public void addItem(AppItem item);
	public int indexOfPage(Page p);


	void removePage(int i);

	void removeItem(AppItem item);

	int getPageCount();

	/**
	 * A page reports here that its items changed.
	 */
	void onPageChanged(int page);
}
