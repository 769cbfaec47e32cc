/*
 * Re-resolves the type of each non-shortcut item. When the type has changed, it rebuilds or
 * updates the item for the new type and carries badge counts across.
 */
package com.peldarex.tabletios;

import android.util.SparseIntArray;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.ShortcutItem;

class PositionRemapFilter implements ItemFilter
{

	@Override
	public boolean accept(AppItem item, SelectionResult result1)
	{
		if(!(item instanceof ShortcutItem))
		{
			int newType = owner.typeResolver.resolveType(item);
			if(item.type != newType)
			{
				// Records the old type's badge count so that a later item that turns into that
				// type reuses it. Type 0 is never recorded.
				if(item.type != 0)
					remap.put(item.type, item.getBadgeCount());
				// The count comes from remap if an earlier item left that type, or else from the
				// controller. For example, an item leaving type 3 with 5 badges stores 3→5, and a
				// later item becoming type 3 gets 5.
				int count = remap.get(newType, -1);
				if(count < 0)
					count = owner.getTypeBadgeCount(newType);
				AppItem resolvedItem = owner.typeResolver.createItem(newType, item.getPackageName(), item.getClassName(), owner.database);
				if(resolvedItem != null)
					item.copyTo(resolvedItem);
				AppItem updatedItem = resolvedItem != null ? resolvedItem : item;
				updatedItem.type = newType;
				updatedItem.setBadgeCount(count);
				updatedItem.typeData = owner.typeResolver.getTypeData(updatedItem);
				// A new item is returned in the result to replace the old one. Without one, the
				// original was updated in place and the result is marked consumed.
				if(resolvedItem != null)
					result1.item = resolvedItem;
				else
					result1.consumed = true;
			}
		}
		return false;
	}

	private final SparseIntArray remap;
	final HomeScreenController owner;

	PositionRemapFilter(HomeScreenController homeScreenController, SparseIntArray remapArray)
	{
		super();
		owner = homeScreenController;
		remap = remapArray;
	}
}
