package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A page whose item list uses null entries as empty slots. Mutations set the messed flag and
 * notify the container. Nothing is notified without a container, and add and remove notifications
 * skip null items.
 */
public class WorkspacePage implements Page {

	private ArrayList items = new ArrayList();

	/**
	 * Set by mutations and cleared only through setMessed. isMessed returns it.
	 */
	private boolean messed = false;

	/** A folder page holds GridPageLayout's 3 x 3 grid. */
	static final int CAPACITY = 9;

	private int pageId = -1;

	private PageContainer iconContainer;

	@Override
	public boolean isMessed() {
		return messed;
	}

	@Override
	public boolean isFull() {
		return items.size() >= CAPACITY;
	}

	@Override
	public void setMessed(boolean messed) {
		this.messed = messed;
	}

	/**
	 * Appends data and returns its new index. Appending null adds an empty slot without marking
	 * the page changed.
	 */
	public int addItem(AppItem data) {
		items.add(data);
		if (data != null) {
			messed = true;
			notifyChanged();
			notifyAdded(data);
		}
		return items.size() - 1;
	}

	@Override
	public Iterator iterator() {
		return items.iterator();
	}

	@Override
	public void clear() {
		if (!items.isEmpty()) {
			messed = true;
			notifyChanged();
		}
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AppItem getItem(int i) {
		// An out-of-range index returns null, the same as an empty slot.
		return i >= 0 && i < items.size() ? (AppItem) items.get(i) : null;
	}

	/**
	 * Trims trailing empty slots only, without notifying or setting messed.
	 */
	@Override
	public void invalidate() {
		while (!items.isEmpty() && items.get(items.size() - 1) == null)
			items.remove(items.size() - 1);
	}

	/**
	 * Returns the item's index, or -1, without removing it.
	 */
	@Override
	public int indexOf(AppItem item) {
		return items.indexOf(item);
	}

	/**
	 * Removes the item's slot and returns its old index, or -1.
	 */
	@Override
	public int removeItem(AppItem item) {
		int index = items.indexOf(item);
		takeItem(index);
		return index;
	}

	/**
	 * Replaces an existing slot only when it holds a different object. Old is reported removed
	 * before data is reported added.
	 */
	@Override
	public void setItem(int pos, AppItem data) {
		if (pos < items.size()) {
			AppItem old = (AppItem) items.set(pos, data);
			if (old != data) {
				messed = true;
				notifyChanged();
				notifyRemoved(old);
				notifyAdded(data);
			}
		}
	}

	/**
	 * Inserts at iOrdinal and shifts later items. ArrayList throws if iOrdinal exceeds the size.
	 */
	@Override
	public boolean addItem(int iOrdinal, AppItem data) {
		items.add(iOrdinal, data);
		if (data != null) {
			messed = true;
			notifyChanged();
			notifyAdded(data);
		}
		return true;
	}

	/**
	 * An out-of-range order returns null and notifies nothing.
	 */
	@Override
	public AppItem takeItem(int order) {
		AppItem item = null;
		if (order >= 0 && order < items.size()) {
			item = (AppItem) items.remove(order);
			messed = true;
			notifyChanged();
			notifyRemoved(item);
		}
		return item;
	}

	/**
	 * Trailing nulls are trimmed silently first. It notifies only when inner empty slots were
	 * removed.
	 */
	@Override
	public void applyLayout() {
		invalidate();
		boolean removed = false;
		while (items.remove(null))
			removed = true;
		if (removed) {
			messed = true;
			notifyChanged();
		}
	}

	// Pads the page with empty slots until index i exists.
	@Override
	public void padTo(int i) {
		// Example: with 2 items, padTo(4) appends 3 nulls, giving 5.
		for (; i >= items.size(); addItem(null))
			;
	}

	/**
	 * Adds items in order. Empty slots are included only when withEmpty is true.
	 */
	@Override
	public void collectItems(List list, boolean withEmpty) {
		for (AppItem item : (Iterable<AppItem>) this) {
			if (item == null ? withEmpty : true)
				list.add(item);
		}
	}

	@Override
	public void setIconContainer(PageContainer container) {
		iconContainer = container;
	}

	private void notifyChanged() {
		if (iconContainer != null) {
			iconContainer.onPageChanged(iconContainer.indexOfPage(this));
		}
	}

	private void notifyRemoved(AppItem data) {
		if (iconContainer != null && data != null) {
			iconContainer.removeItem(data);
		}
	}

	private void notifyAdded(AppItem data) {
		if (iconContainer != null && data != null) {
			iconContainer.addItem(data);
		}
	}

	@Override
	public int getPageId() {
		return pageId;
	}

	@Override
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	/**
	 * A data page has nothing to lay out.
	 */
	@Override
	public void relayout() {
	}

	/**
	 * Drops the item list. The page must not be used afterward.
	 */
	public void release() {
		items = null;
	}

}
