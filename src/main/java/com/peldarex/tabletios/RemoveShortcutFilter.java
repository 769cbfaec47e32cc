/*
 * Item filter that matches the exact shortcut instance it was built with. For that item it deletes
 * the shortcut's database row by id, marks the result dirty and returns true. Every other item
 * gets false with no side effects.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.ShortcutItem;

class RemoveShortcutFilter implements ItemFilter
{

	@Override
	public boolean accept(AppItem appItem, SelectionResult selectionResult)
	{
		if(appItem == shortcut)
		{
			owner.owner.activity.database.deleteShortcut(shortcut.id);
			selectionResult.dirty = true;
			return true;
		} else
		{
			return false;
		}
	}

	private final ShortcutItem shortcut;
	final ConfirmRemoveShortcutListener owner;

	RemoveShortcutFilter(ConfirmRemoveShortcutListener confirmRemoveShortcutListener, ShortcutItem removeItem)
	{
		super();
		owner = confirmRemoveShortcutListener;
		shortcut = removeItem;
	}
}
