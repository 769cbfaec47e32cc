/*
 * Iterates over the controller's pages by index, from 0 up to the page count, which is read again
 * on each hasNext. Removal throws.
 */
package com.peldarex.tabletios;

import java.util.Iterator;

class ItemIterator implements Iterator
{

	@Override
	public boolean hasNext()
	{
		return index < owner.getPageCount();
	}

	public Page nextItem()
	{
		return owner.getPage(index++);
	}

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object next()
	{
		return nextItem();
	}

	private int index;
	final HomeScreenController owner;

	ItemIterator(HomeScreenController homeScreenController)
	{
		super();
		owner = homeScreenController;
		index = 0;
	}
}
