/*
 * Refreshes one item, found by equals, after its title, icon or type changed. It always marks the
 * match consumed and returns true. For type 10 it may also swap in a new item that matches the
 * saved-icon state.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.HiddenItem;

class TypeUpdateFilter implements ItemFilter
{

	@Override
	public boolean accept(AppItem item, SelectionResult result)
	{
		if(app.equals(item))
		{
			if(item.type == 10)
			{
				// For type 10, a HiddenItem with a saved icon becomes a plain AppItem, and a plain
				// item without one becomes a HiddenItem. Any other combination keeps the item as
				// it is.
				boolean hasIcon = owner.database.hasSavedIcon(item.getPackageName(), item.getClassName());
				if(item instanceof HiddenItem && hasIcon)
				{
					result.item = new AppItem();
					item.copyTo(result.item);
				} else
				if(!(item instanceof HiddenItem) && !hasIcon)
				{
					// The new HiddenItem gets the opposite of the settings' isHidingEnabled value.
					result.item = new HiddenItem(!owner.settings.isHidingEnabled());
					item.copyTo(result.item);
				}
			}
			result.consumed = true;
			return true;
		} else
		{
			return false;
		}
	}

	private final AppItem app;
	final HomeScreenController owner;

	TypeUpdateFilter(HomeScreenController homeScreenController, AppItem app)
	{
		super();
		owner = homeScreenController;
		this.app = app;
	}
}
