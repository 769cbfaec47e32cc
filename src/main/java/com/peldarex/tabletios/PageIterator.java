/*
 * Walks the pages held as children of pagesLayout from index 1 to childCount-2. With 5 children it
 * returns the pages at 1, 2 and 3, and with 2 or fewer children it returns none. Removal is not
 * supported.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.paging.PageSlots;

import java.util.Iterator;

class PageIterator implements Iterator {
    final ConfigProvider owner;
	private int index;

	PageIterator(ConfigProvider owner) {
	    this.owner = owner;
		index = 1;
	}

	// the first and the last child are not iterated
	public boolean hasNext() {
		return index <= owner.pagesLayout.getChildCount() - 2;
	}

	public Page getCurrentPage() {
		return (PageSlots) owner.pagesLayout.getChildAt(index);
	}

	public Object next() {
		Page page = getCurrentPage();
		index++;
		return page;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
