/*
 * OK-button handler of the rename dialog. It trims the typed title, stores it in the database for
 * the shortcut or app, sets it on the item, refreshes the item on screen with TypeUpdateFilter and
 * hides the soft keyboard.
 */
package com.peldarex.tabletios;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.ShortcutItem;

class RenameConfirmListener implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		String newTitle = input.getText().toString().trim();
		// Blank or whitespace-only input becomes null; for example, "  " trims to "" and turns
		// into null.
		if(newTitle.length() == 0)
			newTitle = null;
		if(appItem instanceof ShortcutItem)
		{
			// A shortcut is never renamed to nothing. Blank input returns before any change, and
			// the keyboard is left open.
			if(newTitle == null)
				return;
			ShortcutItem shortcutItem = (ShortcutItem)appItem;
			owner.activity.database.updateShortcutTitle(shortcutItem.id, newTitle);
		} else
		{
			// For apps a null title is passed on as is; the item takes its own label back.
			owner.activity.database.updateAppTitle(appItem.getPackageName(), appItem.getClassName(), newTitle, -1);
		}
		appItem.setTitle(newTitle);
		// The renamed item is refreshed where it is.
		owner.activity.controller.forEachItem(true, new TypeUpdateFilter(owner.activity.controller, appItem));
		InputMethodManager imm = (InputMethodManager)owner.activity.getSystemService("input_method");
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	private final AppItem appItem;
	private final EditText input;
	final AppActionsMenu owner;

	RenameConfirmListener(AppActionsMenu actionsMenu, EditText editText, AppItem item)
	{
		super();
		owner = actionsMenu;
		input = editText;
		appItem = item;
	}
}
