/*
 * Item filter that matches items whose type equals the one given. For a match it copies the item's
 * badge count into the result payload and returns true; other items return false untouched.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class TypeMatchFilter implements ItemFilter
{

	@Override
	public boolean accept(AppItem item, SelectionResult selectionResult)
	{
		if(item.type == type)
		{
			selectionResult.payload = item.getBadgeCount();
			return true;
		} else
		{
			return false;
		}
	}

	private final int type;
	final HomeScreenController owner;

	TypeMatchFilter(HomeScreenController homeScreenController, int type)
	{
		super();
		owner = homeScreenController;
		this.type = type;
	}
}
