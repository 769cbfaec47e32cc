/*
 * Turns a tap on a row of the app context menu into the matching action on the owning
 * AppActionsMenu. The tapped row's entry id picks the action, not its position, so rows left out
 * for some items do not shift the mapping.
 */
package com.peldarex.tabletios;

import android.content.DialogInterface;

import com.peldarex.tabletios.menu.MenuEntry;
import com.peldarex.tabletios.items.AppItem;

class ActionMenuClickListener implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialogInterface, int index)
	{
		MenuEntry entry = entries[index];
		// Ids 0 to 4 match the ids showContextMenu assigns to its rows. Any other id does nothing.
		switch(entry.getId().intValue())
		{
		default:
			break;

		case 0:
			owner.openIconChanger(appItem);
			break;

		case 1:
			owner.renameApp(appItem);
			break;

		case 2:
			owner.activity.showAppTypeDialog(appItem);
			break;

		case 3:
			owner.resetIcon(appItem);
			break;

		case 4:
			owner.confirmHide(appItem);
			break;
		}
	}

	private final AppItem appItem;
	private final MenuEntry entries[];
	final AppActionsMenu owner;

	ActionMenuClickListener(AppActionsMenu actionsMenu, MenuEntry entriesArray[], AppItem item)
	{
		super();
		owner = actionsMenu;
		entries = entriesArray;
		appItem = item;
	}
}
