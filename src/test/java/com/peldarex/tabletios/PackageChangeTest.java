/*
 * Tests how the running launcher follows package broadcasts: an install, a removal, an update, and
 * external apps becoming available. Each change is first made in the shadow package manager and
 * then announced with sendPackage or sendBroadcast, followed by a short idle so the receiver runs.
 * The checks use find, pageOf and count on the slots, and AppDatabase for what was stored.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;

import org.junit.Test;


/**
 * Packages installed or removed while the launcher runs; then updates, emptied folders and
 * items whose app was missing at start, checked again later.
 */
public class PackageChangeTest extends LauncherTestBase {

	@Test
	public void installedAppShowsUpOnTheCurrentPageAndRemovedOneGoesAway() {
		installApps("Alpha", "Beta");
		start();
		installApps("Delta");
		sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.delta", false);
		// The new app lands on the page being shown, not on the last page.
		assertSame(page(activity.getCurrentPageIndex()), pageOf(find("Delta")));
		uninstall("com.example.beta");
		assertNull(find("Beta"));
		assertNotNull(find("Alpha"));
	}

	/** An update reloads the item's icon and adds no second item. */
	@Test
	public void updatedAppIsReloadedInPlace() {
		installApps("Alpha");
		start();
		AppItem alpha = find("Alpha");
		Bitmap old = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// A marked 4x4 bitmap stands in the icon, so a reload shows as a different object.
		alpha.setIcon(old);
		// REMOVED then ADDED, both with EXTRA_REPLACING, is how an update arrives; the item must
		// survive the removal half.
		sendPackage(Intent.ACTION_PACKAGE_REMOVED, "com.example.alpha", true);
		sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.alpha", true);
		assertTrue(alpha.getIcon() != old);
		assertSame(alpha, find("Alpha"));
		assertEquals(1, count("Alpha"));
	}

	/** forEachItem: a removed app leaves its folder; a folder left empty goes, in the database too. */
	@Test
	public void folderLeftEmptyGoesAway() {
		installApps("Alpha", "Beta", "Gamma");
		AppDatabase db = database();
		FolderItem one = db.createFolder(null, "One");
		db.setItemLocation(one, AppDatabase.packShorts(1, 3));
		// Folder One, on page 1 slot 3, holds only Alpha. Folder Two, on page 1 slot 4, holds Beta
		// and Gamma.
		db.setAppFolder("com.example.alpha", "com.example.alpha.Main", one.id, AppDatabase.packShorts(0, 0));
		FolderItem two = db.createFolder(null, "Two");
		db.setItemLocation(two, AppDatabase.packShorts(1, 4));
		db.setAppFolder("com.example.beta", "com.example.beta.Main", two.id, AppDatabase.packShorts(0, 0));
		db.setAppFolder("com.example.gamma", "com.example.gamma.Main", two.id, AppDatabase.packShorts(0, 1));
		start();
		uninstall("com.example.alpha");
		uninstall("com.example.beta");
		assertNull(find("One"));
		// The folder's row is deleted too, so no title is found for its id.
		assertNull(db.getFolderTitle(one.id));
		assertEquals("Gamma", titlesInside((FolderItem) find("Two")));
	}

	/** DeferredLoadTask: a stored app still missing after the delay goes; one that came stays. */
	@Test
	public void pendingItemsAreCheckedLater() {
		AppDatabase db = database();
		// Rows are stored for two apps that are not installed; at start both still appear, pending
		// a later check.
		storeApp(db, "com.example.gone", "Gone", 0);
		storeApp(db, "com.example.later", "Later", 1);
		start();
		assertNotNull(find("Gone"));
		assertNotNull(find("Later"));
		installApps("Later");
		Intent intent = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		intent.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] { "com.example.later" });
		// The broadcast names only the later app, whose package is now installed.
		activity.sendBroadcast(intent);
		idle(10);
		// 5000 ms of looper time runs past the delay of the later check.
		idle(5000);
		assertNull(find("Gone"));
		assertNotNull(find("Later"));
	}

	/** A row as a renamed app leaves it: stored title, place on page 1. */
	private static void storeApp(AppDatabase db, String pkg, String title, int slot) {
		db.setAppLocation(pkg, pkg + ".Main", AppDatabase.packShorts(1, slot));
		// Stores the title the item shows, though no such app is installed.
		db.updateAppTitle(pkg, pkg + ".Main", title, -1);
	}

	/** Removes pkg and its activity pkg.Main (removePackage alone leaves the activity's filters). */
	private void uninstall(String pkg) {
		// The activity is removed before the package. Removing the package alone would leave the
		// activity resolvable, since its filters stay.
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
		shadowOf(activity.getPackageManager()).removePackage(pkg);
		sendPackage(Intent.ACTION_PACKAGE_REMOVED, pkg, false);
	}

	private void sendPackage(String action, String pkg, boolean replacing) {
		Intent intent = new Intent(action, Uri.fromParts("package", pkg, null));
		// replacing false marks a plain install or removal; true marks half of an update.
		intent.putExtra(Intent.EXTRA_REPLACING, replacing);
		activity.sendBroadcast(intent);
		idle(10);
	}
}
