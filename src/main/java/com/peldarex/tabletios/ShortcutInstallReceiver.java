/*
 * Turns an install-shortcut broadcast into a ShortcutItem. It reads the extras and gives up unless
 * shortcuts are allowed and both title and target are present. It then finds an icon, stores the
 * shortcut in the database and adds it at the end of the home screen.
 */
package com.peldarex.tabletios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.peldarex.tabletios.items.ShortcutItem;

/**
 * Installs a shortcut sent with LauncherActivity.ACTION_INSTALL_SHORTCUT when the settings allow
 * it (allowShortcut): title Intent.EXTRA_SHORTCUT_NAME, target Intent.EXTRA_SHORTCUT_INTENT, icon
 * Intent.EXTRA_SHORTCUT_ICON or else Intent.EXTRA_SHORTCUT_ICON_RESOURCE.
 */
class ShortcutInstallReceiver extends BroadcastReceiver {
	final LauncherActivity activity;

	ShortcutInstallReceiver(LauncherActivity launcherActivity) {
		activity = launcherActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Bitmap icon = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (!activity.controller.getSettings().isShortcutAllowed() || title == null || target == null)
			return;
		if (icon == null) {
			// The resource form names an icon in another package, resolved through that package's
			// resources.
			Parcelable extra = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (extra instanceof Intent.ShortcutIconResource) {
				Intent.ShortcutIconResource res = (Intent.ShortcutIconResource) extra;
				try {
					// Any exception in this block, such as an unknown package or a missing
					// resource, is swallowed and leaves icon null, so the shortcut is dropped
					// below.
					Resources resources = activity.getPackageManager().getResourcesForApplication(res.packageName);
					// resourceName is fully qualified as "package:type/name", so no default type
					// or package is passed.
					int id = resources.getIdentifier(res.resourceName, null, null);
					icon = BitmapUtils.drawableToBitmap(resources.getDrawable(id));
				} catch (Exception e) {
				}
			}
			if (icon == null)
				return;
		}
		// The database gets the icon as sent; the item shows the copy scaled by IconLoader.
		ShortcutItem item = activity.database.createShortcut(title, icon, target);
		item.setIcon(activity.controller.getIconLoader().scaleBitmap(icon, true));
		activity.controller.addItemAtEnd(item);
	}
}
