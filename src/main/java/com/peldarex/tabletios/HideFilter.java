/*
 * Item filter that matches one item by identity. For that item it stores location -1 in the
 * database, marks the result dirty and returns true. Every other item returns false with no side
 * effects.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class HideFilter implements ItemFilter
{

	@Override
	public boolean accept(AppItem item, SelectionResult selectionResult)
	{
		if(item == app)
		{
			selectionResult.dirty = true;
			owner.activity.database.setItemLocation(app, -1);
			return true;
		} else
		{
			return false;
		}
	}

	private final AppItem app;
	final AppActionsMenu owner;

	HideFilter(AppActionsMenu actionsMenu, AppItem item)
	{
		super();
		owner = actionsMenu;
		app = item;
	}
}
