/*
 * Yes-button handler of the hide prompt. It hides the item it was built with through
 * AppActionsMenu.hideApp and ignores the button index.
 */
package com.peldarex.tabletios;

import android.content.DialogInterface;

import com.peldarex.tabletios.items.AppItem;

class ConfirmHideListener implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		owner.hideApp(app);
	}

	private final AppItem app;
	final AppActionsMenu owner;

	ConfirmHideListener(AppActionsMenu actionsMenu, AppItem item)
	{
		super();
		owner = actionsMenu;
		app = item;
	}
}
