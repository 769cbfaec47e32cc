/*
 * Turns each stored activity row into a launcher item while PageLoader.run walks the app table.
 * Each row is either set aside as unresolved, made into the single settings entry, or built from
 * the package manager's data. An item built from package data gets its system flag, its fixed flag
 * and a title chosen between the user's title and the activity label. The item then goes through
 * PageLoader.placeItem, or into the shared overflow list when no slot takes it. The unresolved
 * list, settings flag, folder map and overflow list all belong to PageLoader.run, which reads them
 * after the walk.
 */
package com.peldarex.tabletios;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.peldarex.tabletios.items.AppItem;

import iandroid.function.Function6;

import java.util.HashMap;
import java.util.Vector;

class ActivityLoadCallback implements Function6 {
	final PageLoader loader;
	private final Vector unresolved;
	private final AppTypeResolver resolver;
	/**
	 * One-element array so the flag this callback sets stays visible to PageLoader.run once the
	 * walk ends; run creates it holding false.
	 */
	private final Object[] settingsPlaced;
	private final PackageManager packageManager;
	private final HashMap folders;
	private final Vector overflow;

	ActivityLoadCallback(PageLoader loader, Vector unresolved,
			AppTypeResolver resolver, Object[] settingsPlaced,
			PackageManager packageManager, HashMap folders, Vector overflow) {
		this.loader = loader;
		this.unresolved = unresolved;
		this.resolver = resolver;
		this.settingsPlaced = settingsPlaced;
		this.packageManager = packageManager;
		this.folders = folders;
		this.overflow = overflow;
	}

	@Override
	public Object call(Object packageName, Object className, Object folderId,
			Object location, Object userTitle, Object itemType) {
		// Arguments arrive in row-column order; folderId and location must be non-null, since both
		// are unboxed below.
		return loadActivity((String) packageName, (String) className,
				(Long) folderId, (Integer) location, (String) userTitle,
				(Integer) itemType);
	}

	public Boolean loadActivity(String packageName, String className,
			Long folderId, Integer location, String userTitle,
			Integer itemType) {
		boolean result = false;
		// A cancelled load returns false and builds nothing.
		if (loader.isCancelled()) {
			result = false;
		} else if (location.intValue() < 0) {
			// Kept aside so that the launcher scan skips this component.
			unresolved.add(new String[] { packageName, className });
			result = true;
		} else {
			int appType = resolver.getType(packageName, className);
			AppItem item;
			// Type 6 is the type createSettingsItem gives, so these rows become the settings entry
			// whatever their package and class.
			if (appType == 6) {
				// Only one settings entry is created.
				if ((Boolean) settingsPlaced[0]) {
					return true;
				}
				// Once set, PageLoader.run does not add a default settings item to the overflow
				// list.
				settingsPlaced[0] = true;
				item = loader.createSettingsItem(userTitle);
			} else {
				item = resolver.createItem(appType, packageName, className,
						loader.launcher.database);
				item.setComponent(packageName, className);
				// PageLoader.run sets pending back to false when the component shows up in the
				// package manager's launcher query.
				item.pending = true;
				ActivityInfo activityInfo = null;
				// A NameNotFoundException leaves activityInfo null, which later drops the row
				// unless a user title applies.
				try {
					activityInfo = packageManager.getActivityInfo(
							item.intent.getComponent(),
							PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
				}

				if (activityInfo != null) {
					// If the activity is not found, system keeps its current value.
					item.system = (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				}
				// Only a system app can be fixed, whatever isFixedType says.
				item.fixed = (item.system && resolver.isFixedType(appType,
						packageName, className));
				item.loadInfo(packageManager);

				// The user title wins when either type is negative or the two match: with stored
				// type 2 and item type 2 it is kept, but with item type 3 the activity label is
				// used instead.
				if ((userTitle != null)
						&& ((item.type < 0) || (itemType.intValue() < 0) || (item.type == itemType
								.intValue()))) {
					item.title = userTitle;
				} else if (activityInfo == null) {
					// No usable user title and no activity means the row is dropped without
					// placement, yet true is still returned.
					loader.launcher.database.markPackageRemoved(packageName);
					return true;
				} else {
					String label = activityInfo.loadLabel(packageManager)
							.toString();
					item.title = label;

					// The label is written back only for items with a non-negative type.
					if (item.type >= 0) {
						loader.launcher.database.updateAppTitle(packageName,
								className, label, item.type);
					}

				}

				loader.launcher.assignAppUsage(item);
			}
			// A negative folder id places the item on the dock or a page.
			if (!loader.placeItem(folderId.longValue(),
					location.intValue(), folders, item))
				overflow.add(item);
			result = true;
		}
		return result;
	}
}
