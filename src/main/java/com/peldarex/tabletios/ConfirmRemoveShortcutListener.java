/*
 * Yes-button handler of the shortcut removal prompt. It walks every item with
 * RemoveShortcutFilter, which deletes the database row of this exact shortcut instance and marks
 * the result dirty.
 */
package com.peldarex.tabletios;

import android.content.DialogInterface;

import com.peldarex.tabletios.items.ShortcutItem;

class ConfirmRemoveShortcutListener implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		owner.activity.controller.forEachItem(true, new RemoveShortcutFilter(this, shortcut));
	}

	private final ShortcutItem shortcut;
	final AppActionsMenu owner;

	ConfirmRemoveShortcutListener(AppActionsMenu actionsMenu, ShortcutItem removeItem)
	{
		super();
		owner = actionsMenu;
		shortcut = removeItem;
	}
}
