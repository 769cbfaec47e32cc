/*
 * Start-time placement rules: each test seeds AppDatabase before start() and then reads the pages
 * back from the activity. Locations are ints made by packShorts(page, slot), with page 0 the dock,
 * and a negative location keeps an app off the pages. Numbered apps are titled "App i" and live in
 * the package that pkg(i) builds, with a .Main activity.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;

import com.peldarex.tabletios.paging.PageSlots;

import org.junit.Test;

/**
 * The rules PageLoader and ActivityLoadCallback place and name the apps by at start.
 */
public class StartPlacementTest extends LauncherTestBase {

	private static String pkg(int i) {
		return "com.example.app" + i;
	}

	@Test
	public void storedSlotsKeptOthersTakeFreeSlotsHiddenStayOut() {
		installNumberedApps(5);
		AppDatabase db = database();
		db.setAppLocation(pkg(0), pkg(0) + ".Main", AppDatabase.packShorts(2, 2));
		// Two apps claim slot 2 of page 2: App 0 keeps it, and App 1 is moved to another slot on
		// the same page.
		db.setAppLocation(pkg(1), pkg(1) + ".Main", AppDatabase.packShorts(2, 2));
		// Folder 99 was never created, so this folder location is ignored and the app is placed on
		// page 2 like the others.
		db.setAppFolder(pkg(2), pkg(2) + ".Main", 99, AppDatabase.packShorts(0, 0));
		db.setAppLocation(pkg(3), pkg(3) + ".Main", -1);
		start();
		PageSlots page = activity.getPageAt(2);
		assertEquals("App 0", page.getItem(2).title);
		assertSame(page(2), pageOf(find("App 1")));
		assertSame("an app of an unknown folder gets a slot", page(2), pageOf(find("App 2")));
		assertNull("a negative location keeps the app off the pages", find("App 3"));
		// Four of the five apps sit on page 2, since App 3 stays hidden.
		assertEquals(4, page.getCount());
		assertEquals(-1, page.getIndexNull());
	}

	@Test
	public void typedAppsOnFirstPageAndFullPageOpensNewOne() {
		installDockApps();
		// The mail app answers SENDTO with mailto, which puts it on the first page rather than in
		// the dock.
		install("com.example.mail", "com.example.mail.Compose", "Mail", filter(Intent.ACTION_SENDTO, "mailto"));
		installNumberedApps(DeviceProfile.pageCapacity + 1);
		start();
		assertSame(page(1), pageOf(find("Mail")));
		assertSame(page(1), pageOf(find(activity.getString(com.iophpe.launchios.R.string.launcher_settings))));
		// Page 1 holds only Mail and the settings entry, so the pageCapacity + 1 numbered apps
		// fill page 2 and spill one onto page 3; the indicator must count the same 3 pages.
		assertEquals(2, activity.getPageAt(1).getCount());
		assertEquals(DeviceProfile.pageCapacity, activity.getPageAt(2).getCount());
		assertEquals(1, activity.getPageAt(3).getCount());
		assertEquals(3, activity.getPageCount());
		assertEquals(3, activity.pageIndicator.getPageCount());
		assertSame(activity.dockBar, pageOf(find("Phone")));
	}

	@Test
	public void storedTitleKeptOnlyForItsCacheVersion() {
		installNumberedApps(3);
		AppDatabase db = database();
		int at = AppDatabase.packShorts(2, 0);
		db.setAppLocation(pkg(0), pkg(0) + ".Main", at);
		// The last argument is the title's cache version. With 0 the cached "Cached" replaces App
		// 0's label; 4 is out of date, so App 1's own label is used and written back at version 0;
		// -1 keeps "Mine" whatever the label is.
		db.updateAppTitle(pkg(0), pkg(0) + ".Main", "Cached", 0);
		db.setAppLocation(pkg(1), pkg(1) + ".Main", at + 1);
		db.updateAppTitle(pkg(1), pkg(1) + ".Main", "Stale", 4);
		db.setAppLocation(pkg(2), pkg(2) + ".Main", at + 2);
		db.updateAppTitle(pkg(2), pkg(2) + ".Main", "Mine", -1);
		// Two stored apps are not installed: gone has a cached title and stays as a pending item,
		// while removed has none and is dropped, so page 2 ends with four items.
		db.setAppLocation("com.example.gone", "com.example.gone.Main", at + 3);
		db.updateAppTitle("com.example.gone", "com.example.gone.Main", "Gone", 0);
		db.setAppLocation("com.example.removed", "com.example.removed.Main", at + 4);
		start();
		assertEquals("Cached", find("Cached").title);
		assertNull(find("Stale"));
		assertEquals("App 1", db.getAppTitle(pkg(1), pkg(1) + ".Main", 0));
		assertTrue(find("App 1") != null && find("Mine") != null);
		assertTrue("a cached title keeps an app not installed, waiting", find("Gone").pending);
		assertFalse(find("Cached").pending);
		assertEquals("an app gone without a title is dropped", 4, activity.getPageAt(2).getCount());
	}

	@Test
	public void laterStartKeepsStoredDockAndPutsNewDockTypeAppOnFirstPage() {
		install("com.example.phone", "com.example.phone.Dialer", "Phone", filter(Intent.ACTION_DIAL, null));
		install("com.example.sms", "com.example.sms.Inbox", "Messages", filter(Intent.ACTION_SENDTO, "smsto"));
		install("com.example.web", "com.example.web.Browser", "Web", filter(Intent.ACTION_VIEW, "http"));
		installNumberedApps(1);
		start();
		// Phone, messages and web fill three dock slots at the first start.
		assertEquals(3, activity.dockBar.getCount());
		// App 0 is put into the dock's fourth slot, free without a music or mail app.
		database().setItemLocation(find("App 0"), AppDatabase.packShorts(0, 3));
		IntentFilter music = new IntentFilter(Intent.ACTION_MAIN);
		music.addCategory(Intent.CATEGORY_APP_MUSIC);
		install("com.example.music", "com.example.music.Player", "Music", music);
		// On restart the stored dock is kept: App 0 keeps dock slot 3, and the music app, a dock
		// type installed since, goes to page 1.
		restart();
		assertEquals("App 0", activity.dockBar.getItem(3).title);
		assertSame(page(1), pageOf(find("Music")));
	}
}
