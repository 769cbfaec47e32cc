/*
 * Keeps launcher items in step with package broadcasts. Each instance handles one kind: the plain
 * one hears the install, removal and change of single packages, and the external one hears storage
 * coming and going. register and unregister may each be called repeatedly, because the registered
 * flag keeps the activity's registration to one at a time. onReceive removes items through a
 * PackageFilter built with true and adds or reloads them through addPackage. It then saves the
 * layout.
 */
package com.peldarex.tabletios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.peldarex.tabletios.items.AppItem;

import java.util.List;

/**
 * Keeps the items in step with the installed packages. The plain receiver hears
 * Intent.ACTION_PACKAGE_ADDED, _REMOVED and _CHANGED (data package:NAME, extra
 * Intent.EXTRA_REPLACING); the external one Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE and
 * _UNAVAILABLE (extra Intent.EXTRA_CHANGED_PACKAGE_LIST).
 */
class PackageReceiver extends BroadcastReceiver {
	final LauncherActivity activity;
	private final boolean external;
	private boolean registered;

	PackageReceiver(LauncherActivity launcherActivity, boolean external) {
		activity = launcherActivity;
		this.external = external;
	}

	/**
	 * Returns early when already registered, so a second call adds no second registration.
	 */
	void register() {
		if (registered)
			return;
		IntentFilter filter;
		if (external) {
			filter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
			filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		} else {
			filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			// These broadcasts carry a package: URI as data, and a filter with no data scheme
			// would not match them.
			filter.addDataScheme("package");
		}
		activity.registerReceiver(this, filter);
		registered = true;
	}

	void unregister() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, hence
		// the flag test.
		if (registered)
			activity.unregisterReceiver(this);
		registered = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (external) {
			String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			// Without the package list there is nothing to do, and the layout is not saved.
			if (packages == null)
				return;
			// Apps on removed storage leave the screen; when it comes back they are added at the end
			// of the current page, or the first page with room.
			for (String pkg : packages) {
				if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action))
					addPackage(pkg);
				else
					activity.controller.forEachItem(true, new PackageFilter(pkg, true));
			}
		} else {
			String pkg = intent.getData().getSchemeSpecificPart();
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// An update sends REMOVED with EXTRA_REPLACING set and then ADDED. The items
				// therefore stay, and addPackage reloads them instead of their places being lost.
				if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					activity.database.markPackageRemoved(pkg);
					activity.controller.forEachItem(true, new PackageFilter(pkg, true));
				}
			} else {
				addPackage(pkg);
			}
		}
		// Reached for every action, including a replacing removal that changed nothing.
		activity.saveLayout();
	}

	/**
	 * Items the package already has are reloaded; otherwise each of its launcher activities that is
	 * not hidden gets an item at the end.
	 */
	private void addPackage(String pkg) {
		// A non-null result means items of the package already exist. The filter built with false
		// deals with them, and nothing new is created.
		if (activity.controller.forEachItem(true, new PackageFilter(pkg, false)) != null)
			return;
		PackageManager pm = activity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(pkg);
		// Empty for a package without launcher activities, in which case no item is added.
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo info : activities) {
			if (activity.database.isAppHidden(pkg, info.activityInfo.name))
				continue;
			AppItem item = activity.createAppItem(info, pm, true);
			activity.database.restoreApp(item);
			activity.controller.addItemAtEnd(item);
		}
	}
}
