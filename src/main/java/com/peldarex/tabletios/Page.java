/*
 * Operations a page of launcher items must provide: lookup by slot, insert, remove and replace, a
 * fullness check, a messed flag that TaskQueue reads and clears, and a page id.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

import java.util.List;

/**
 * Iterable over its items; collectItems copies them into a caller's list, and the flag says
 * whether to append.
 */
public interface Page extends Iterable {

	int indexOf(AppItem item);

	AppItem getItem(int index);

	void collectItems(List items, boolean append);

	boolean addItem(int index, AppItem item);

	int removeItem(AppItem item);

	AppItem takeItem(int index);
	
	void setItem(int index, AppItem item);

	boolean isMessed();

	void clear();
	void padTo(int count);

	boolean isFull();

	int getCount();

	void setMessed(boolean messed);

	int getPageId();

	void setPageId(int id);

	void setIconContainer(PageContainer container);

	void invalidate();

	void relayout();

	/**
	 * Called after changes: drops the empty slots the page does not keep.
	 */
	void applyLayout();
}
