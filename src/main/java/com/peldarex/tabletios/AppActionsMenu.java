/*
 * Builds the long-press actions for a home-screen item: a context menu whose rows depend on the
 * item kind, and the confirm, rename, icon and hide dialogs it leads to. Dialog buttons are
 * separate listener classes that call back into this menu. Stored changes go through
 * activity.database. Changes to items on screen go through activity.controller.forEachItem with a
 * filter that finds the one item and marks the result. Every dialog here is built by DialogFactory
 * with the light holo theme.
 */
package com.peldarex.tabletios;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.dialog.DialogFactory;
import com.peldarex.tabletios.menu.MenuEntry;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.items.ShortcutItem;

import iandroid.widget.EditTextFactory;

import java.util.ArrayList;

public class AppActionsMenu
{
	public void confirmHide(AppItem appItem)
	{
		activity.recycleUnusedPages();
		AlertDialog.Builder builder = DialogFactory.createBuilder(activity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(appItem.getTitle());
		builder.setMessage(R.string.message_want_to_hide);
		builder.setPositiveButton(android.R.string.yes, new ConfirmHideListener(this, appItem));
		builder.setNegativeButton(android.R.string.no, null);
		builder.show();
	}

	/**
	 * HideFilter matches this exact instance, stores location -1 for it in the database and marks
	 * the result dirty.
	 */
	public void hideApp(AppItem appItem)
	{
		activity.controller.forEachItem(true, new HideFilter(this, appItem));
	}

	/**
	 * Opens the system uninstall screen with data such as package:com.example.app built from the
	 * item's package name. As in openIconChanger, skipAnimation is set before another activity is
	 * started.
	 */
	public void uninstallApp(AppItem appItem)
	{
		activity.skipAnimation = true;
		Intent intent = new Intent("android.intent.action.DELETE");
		intent.setData(Uri.parse((new StringBuilder()).append("package:").append(appItem.getPackageName()).toString()));
		activity.startActivity(intent);
	}

	public void confirmRemoveShortcut(ShortcutItem shortcutItem)
	{
		activity.collectGarbage();
		AlertDialog.Builder builder = DialogFactory.createBuilder(activity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(shortcutItem.getTitle());
		builder.setMessage(R.string.message_confirm_remove_shortcut);
		builder.setPositiveButton(android.R.string.yes, new ConfirmRemoveShortcutListener(this, shortcutItem));
		builder.setNegativeButton(android.R.string.no, null);
		builder.show();
	}

	public void showContextMenu(AppItem appItem)
	{
		String appPackage = appItem.getPackageName();
		String className = appItem.getClassName();
		// The saved-icon check is skipped for shortcuts. A stored app type is only checked when
		// the item has a class name.
		boolean hasCustomIcon = !(appItem instanceof ShortcutItem) && activity.database.hasSavedIcon(appPackage, className);
		boolean hasIconOverride = className != null && activity.database.hasAppType(appPackage, className);
		String changeIconLabel = activity.getString(R.string.change_icon);
		String changeTitleLabel = activity.getString(R.string.change_title);
		String unsetIconLabel = activity.getString(R.string.unset_icon);
		String setAppTypeLabel = activity.getString(R.string.set_app_type);
		String hideAppLabel = activity.getString(R.string.hide_app);
		// Change icon and change title are always offered. Set app type is left out for shortcuts
		// and type 6. Unset icon appears only when a saved icon or app type exists to undo. Hide
		// is left out for shortcuts, folders and type 6. For example, a plain app with nothing
		// stored gets rows 0, 1, 2 and 4.
		ArrayList entries = new ArrayList();
		entries.add(new MenuEntry(Integer.valueOf(0), changeIconLabel));
		entries.add(new MenuEntry(Integer.valueOf(1), changeTitleLabel));
		if(!(appItem instanceof ShortcutItem) && appItem.type != 6)
			entries.add(new MenuEntry(Integer.valueOf(2), setAppTypeLabel));
		if(hasCustomIcon || hasIconOverride)
			entries.add(new MenuEntry(Integer.valueOf(3), unsetIconLabel));
		if(!(appItem instanceof ShortcutItem) && !(appItem instanceof FolderItem) && appItem.type != 6)
			entries.add(new MenuEntry(Integer.valueOf(4), hideAppLabel));
		// The same array feeds both the dialog rows and the click listener, so a tapped position
		// maps back to its entry id.
		MenuEntry entriesArray[] = (MenuEntry[])entries.toArray(new MenuEntry[0]);
		AlertDialog.Builder builder = DialogFactory.createBuilder(activity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(appItem.getTitle());
		builder.setItems(entriesArray, new ActionMenuClickListener(this, entriesArray, appItem));
		builder.show();
	}

	final void openIconChanger(AppItem appItem)
	{
		activity.skipAnimation = true;
		Intent intent = new Intent(activity, IconChangerActivity.class);
		// Mode 1 plus the value returned by the Application's putObject tell IconChangerActivity
		// which item to edit; the item object itself is not put in the intent.
		intent.putExtra("mode", 1);
		intent.putExtra("app", ((Application)activity.getApplication()).putObject(appItem));
		activity.startActivity(intent);
	}

	final void resetIcon(AppItem appItem)
	{
		String appPackage = appItem.getPackageName();
		String className = appItem.getClassName();
		// Clears the stored icon and the item's type, then reloads the item where it is.
		activity.database.saveAppIcon(appPackage, className, (Bitmap)null);
		activity.controller.clearItemType(appItem);
		// After the reset, TypeUpdateFilter may swap a type-10 item between its hidden and plain
		// forms, because its saved icon is now gone.
		activity.controller.forEachItem(true, new TypeUpdateFilter(activity.controller, appItem));
	}

	final void renameApp(AppItem appItem)
	{
		activity.collectGarbage();
		String currentTitle = appItem.getTitle();
		EditText editText = EditTextFactory.create(activity);
		editText.setText(currentTitle);
		// Puts the cursor at the end of the current title, so typing appends to it.
		editText.setSelection(editText.length());
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		AlertDialog.Builder builder = DialogFactory.createBuilder(activity.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(activity.getString(R.string.change_title));
		builder.setView(editText);
		// Both buttons hide the soft keyboard themselves. Only confirming writes the new title.
		builder.setPositiveButton(android.R.string.ok, new RenameConfirmListener(this, editText, appItem));
		builder.setNegativeButton(android.R.string.cancel, new RenameCancelListener(this, editText));
		builder.show();
	}

	/**
	 * Every action reaches the database, the controller and the dialog context through this
	 * activity.
	 */
	final LauncherActivity activity;
	public AppActionsMenu(LauncherActivity launcherActivity)
	{
		activity = launcherActivity;
	}
}
