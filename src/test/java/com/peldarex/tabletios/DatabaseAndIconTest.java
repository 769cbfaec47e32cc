/*
 * Tests the launcher database and the icon path against real objects: storage of folders,
 * shortcuts, titles and icons, the page-writing task queue, icon building, icon lookup and
 * caching, and cell rendering. Most tests take the database from the base class directly, while
 * those that need a running home screen install apps and call start first. Background icon writes
 * are awaited with waitFor or waitForIconWrites. The queue test pauses AsyncTask work so it can
 * pile up tasks before any of them runs.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.data.FolderEntry;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.items.ShortcutItem;
import com.peldarex.tabletios.paging.PageSlots;

import iandroid.util.ObjectPair;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * AppDatabase and TaskQueue, and the icon pipeline (IconLoader, IconBuilder,
 * ItemRenderer), through their public calls.
 */
public class DatabaseAndIconTest extends LauncherTestBase {

	/**
	 * An unsaved AppItem whose component is pkg with class pkg.Main, enough for database and
	 * loader calls keyed by package and class.
	 */
	private static AppItem app(String pkg) {
		AppItem item = new AppItem();
		item.setComponent(pkg, pkg + ".Main");
		return item;
	}

	/** A size x size bitmap, transparent but for an opaque square of side inner in its middle. */
	private static Bitmap square(int size, int inner, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// E.g. size 72 and inner 30 give from 21, so pixels 21 to 50 are filled: the centre at 36
		// is inside, 12 is outside.
		int from = (size - inner) / 2;
		for (int y = from; y < from + inner; y++)
			for (int x = from; x < from + inner; x++)
				bitmap.setPixel(x, y, color);
		return bitmap;
	}

	@Test
	public void startedHomeCachesActivityIconsAndRendersCells() {
		installApps("Alpha");
		// start must run after installApps so the home screen loads the installed app.
		start();
		AppItem alpha = find("Alpha");
		DeviceProfile profile = activity.profile;
		// The loaded icon is scaled to the profile's icon size.
		assertEquals(profile.iconWidth, alpha.getIcon().getWidth());
		assertEquals(profile.iconHeight, alpha.getIcon().getHeight());
		ObjectPair cached = new ObjectPair();
		// The cache returns the bitmap in first and the version in second, which must equal the
		// item's iconVersion.
		assertTrue(database().loadAppIconInfo("com.example.alpha", "com.example.alpha.Main", cached));
		assertEquals(alpha.iconVersion, cached.second);
		assertEquals(profile.iconWidth, ((Bitmap) cached.first).getWidth());
		Bitmap cell = activity.getModel().getPrimaryRenderer().renderItemBitmap(alpha, false);
		// Rendering gives a bitmap of cell size, not icon size.
		assertEquals(profile.cellWidth, cell.getWidth());
		assertEquals(profile.cellHeight, cell.getHeight());
	}

	@Test
	public void foldersAppsAndShortcutsKeepTheirPlaces() {
		AppDatabase db = database();
		FolderItem folder = db.createFolder(null, "Tools");
		FolderItem empty = db.createFolder(null, "Empty");
		// Only Tools is given a location, so Empty counts as unreferenced when folders are loaded.
		db.setItemLocation(folder, AppDatabase.packShorts(1, 3));
		AppItem inside = app("com.example.in");
		db.setItemFolder(inside, folder.id, AppDatabase.packShorts(0, 2));
		Vector folders = db.loadFolders(null);
		assertEquals("a folder nothing points at is deleted", 1, folders.size());
		FolderEntry entry = (FolderEntry) folders.get(0);
		assertEquals(folder.id, ((FolderItem) entry.item).id);
		assertEquals(AppDatabase.packShorts(1, 3), entry.location);
		// Empty's title is gone because loadFolders deleted it.
		assertNull(db.getFolderTitle(empty.id));
		ItemPlacement placed = db.getPlacement(inside);
		assertEquals(folder.id, placed.folder);
		assertEquals(AppDatabase.packShorts(0, 2), placed.location);

		// A shortcut is put in the same folder to check that deleting the folder moves shortcuts
		// out as well.
		ShortcutItem folded = db.createShortcut("Docs", square(8, 8, Color.BLUE), docsIntent());
		db.setItemFolder(folded, folder.id, AppDatabase.packShorts(0, 3));

		db.deleteFolder(folder);
		placed = db.getPlacement(inside);
		// Deleting the folder leaves the app in no folder (-1), with its location reset.
		assertEquals(-1, placed.folder);
		assertEquals(65535, placed.location);
		assertEquals("shortcuts leave the folder too", -1, db.getPlacement(folded).folder);
		// Removed so that forEachShortcut below sees only the Site shortcut at row 0.
		db.deleteShortcut(folded.id);

		// A shortcut keeps its whole intent.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")).setClassName("com.example.web", "com.example.web.Browser")
				.addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("page", 7);
		ShortcutItem shortcut = db.createShortcut("Site", square(8, 8, Color.RED), intent);
		db.setItemLocation(shortcut, AppDatabase.packShorts(2, 1));
		db.updateShortcutTitle(shortcut.id, "Example");
		final List rows = new ArrayList();
		// The callback gets each row's fields; the intent arrives as bytes and is rebuilt with
		// setIntentBytes.
		db.forEachShortcut((folderId, icon, id, bytes, location, title) -> {
			ShortcutItem read = new ShortcutItem();
			read.setIntentBytes((byte[]) bytes);
			rows.add(new Object[] { folderId, location, title, read, icon, id });
			return true;
		});
		Object[] row = (Object[]) rows.get(0);
		// -1 as a Long means the shortcut is in no folder.
		assertEquals(-1L, row[0]);
		assertEquals(AppDatabase.packShorts(2, 1), row[1]);
		assertEquals("Example", row[2]);
		ShortcutItem read = (ShortcutItem) row[3];
		// filterEquals compares action, data, type, component and categories but not flags or
		// extras, so those two are checked separately.
		assertTrue(intent.filterEquals(read.intent));
		assertEquals(intent.getFlags(), read.intent.getFlags());
		assertEquals(7, read.intent.getIntExtra("page", 0));
		// The package name comes from the stored intent's component.
		assertEquals("com.example.web", read.getPackageName());
		assertEquals(Color.RED, ((Bitmap) row[4]).getPixel(4, 4));
		assertEquals(shortcut.id, row[5]);
		db.deleteShortcut(shortcut.id);
		// After deletion the shortcut has no placement at all.
		assertNull(db.getPlacement(shortcut));
	}

	@Test
	public void removedPackageLosesCachedTitleAndIconButKeepsSavedOnes() {
		AppDatabase db = database();
		db.setAppLocation("com.example.a", "com.example.a.Main", 5);
		db.setAppLocation("com.example.a", "com.example.a.Other", 6);
		// Titles are stored per value of the last argument, here 0 and -1, and a lookup with 1
		// finds nothing for the title stored with 0.
		db.updateAppTitle("com.example.a", "com.example.a.Main", "Cached", 0);
		db.updateAppTitle("com.example.a", "com.example.a.Other", "Named", -1);
		// updateAppIcon fills the cache with a version, while saveAppIcon stores the icon that
		// hasSavedIcon reports.
		db.updateAppIcon("com.example.a", "com.example.a.Main", square(4, 4, Color.BLUE), 3);
		db.saveAppIcon("com.example.a", "com.example.a.Other", square(4, 4, Color.GREEN));
		assertTrue(db.hasSavedIcon("com.example.a", "com.example.a.Other"));
		assertFalse(db.hasSavedIcon("com.example.a", "com.example.a.Main"));
		assertEquals("Cached", db.getAppTitle("com.example.a", "com.example.a.Main", 0));
		assertNull(db.getAppTitle("com.example.a", "com.example.a.Main", 1));
		assertEquals("Named", db.getAppTitle("com.example.a", "com.example.a.Other", -1));

		// Removing the package drops the title stored with 0 and the cached icon, but keeps the
		// title stored with -1 and the saved icon.
		db.markPackageRemoved("com.example.a");
		assertNull(db.getAppTitle("com.example.a", "com.example.a.Main", 0));
		assertFalse(db.loadAppIconInfo("com.example.a", "com.example.a.Main", new ObjectPair()));
		assertEquals("Named", db.getAppTitle("com.example.a", "com.example.a.Other", -1));
		assertTrue(db.hasSavedIcon("com.example.a", "com.example.a.Other"));
	}

	@Test
	public void queuedIconsAreWrittenInBackgroundAndResetsDropCachedOnes() {
		AppDatabase db = database();
		db.setAppLocation("com.example.a", "com.example.a.Main", 0);
		db.setAppLocation("com.example.b", "com.example.b.Main", 1);
		db.saveAppIcon("com.example.b", "com.example.b.Main", square(4, 4, Color.GREEN));
		FolderItem folder = db.createFolder(null, "F");
		// cacheAppIcon and cacheFolderIcon write in the background, so waitFor polls until both
		// can be read back.
		db.cacheAppIcon("com.example.a", "com.example.a.Main", square(4, 4, Color.BLUE), 2);
		db.cacheFolderIcon(folder.id, square(6, 6, Color.RED));
		ObjectPair cached = new ObjectPair();
		waitFor("the icon writes", () -> db.loadAppIconInfo("com.example.a", "com.example.a.Main", cached) && db.getFolderIcon(folder.id) != null);
		assertEquals(2, cached.second);
		assertEquals(Color.BLUE, ((Bitmap) cached.first).getPixel(1, 1));
		assertEquals(Color.RED, db.getFolderIcon(folder.id).getPixel(1, 1));

		// Resetting drops cached app and folder icons but not saved ones.
		db.resetAppIcons();
		db.resetFolderIcons();
		assertFalse(db.loadAppIconInfo("com.example.a", "com.example.a.Main", new ObjectPair()));
		assertNull(db.getFolderIcon(folder.id));
		assertTrue("an icon the user saved stays", db.hasSavedIcon("com.example.b", "com.example.b.Main"));
	}

	@Test
	public void taskQueueWritesPagePositionsAndNewerTaskReplacesQueuedOne() {
		// The paused executor holds AsyncTask work until runAll, so all three enqueues are queued
		// before any of them runs.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Context context = RuntimeEnvironment.getApplication();
		TaskQueue queue = new TaskQueue(database());
		PageSlots page = new PageSlots(context);
		AppItem a = app("com.example.a");
		AppItem b = app("com.example.b");
		page.addItem(a);
		page.addItem(b);
		FolderItem folder = database().createFolder(null, "F");
		AppItem c = app("com.example.c");
		folder.addItem(c);
		page.addItem(folder);
		// Page index 2 becomes the first short of every packed location written for this page.
		queue.enqueuePage(page, 2);
		assertFalse(page.isMessed());
		// With a gone, b moves to slot 0 and the folder to slot 1; the later enqueues replace the
		// queued task, so the first snapshot, which still held a, is never written.
		page.removeItem(a);
		queue.enqueuePage(page, 2);
		queue.enqueuePage(page, 2);
		executor.runAll();
		// Lets results posted back to the main thread run before the asserts.
		idle(10);

		assertNull("the replaced task wrote nothing", database().getPlacement(a));
		assertEquals(AppDatabase.packShorts(2, 0), database().getPlacement(b).location);
		assertEquals(folder.id, database().getPlacement(c).folder);
		// Inside the folder c is at packed location (0, 0), and the folder itself is at (2, 1) on
		// the page.
		assertEquals(AppDatabase.packShorts(0, 0), database().getPlacement(c).location);
		assertEquals(AppDatabase.packShorts(2, 1), ((FolderEntry) database().loadFolders(null).get(0)).location);
	}

	@Test
	public void iconBuilderMasksFullIconsAndBacksOrFramesSmallOnes() {
		Context context = RuntimeEnvironment.getApplication();
		IconBuilder builder = new IconBuilder(context);
		// A null source gives a null icon.
		assertNull(builder.createIcon(null, 72, 72, true));

		Bitmap full = square(72, 72, Color.BLUE);
		Bitmap masked = builder.createIcon(full, 72, 72, true);
		// With the last argument true the source bitmap is recycled, so callers must not reuse it.
		assertTrue(full.isRecycled());
		assertEquals(Color.BLUE, masked.getPixel(36, 36));
		assertEquals("the mask rounds the corners", 0, Color.alpha(masked.getPixel(0, 0)));

		// A small red glyph: the inverted colour (cyan) makes a gradient behind it, then the mask.
		Bitmap backed = builder.createIcon(square(72, 30, Color.RED), 72, 72, false);
		assertEquals(Color.RED, backed.getPixel(36, 36));
		// The point (36, 12) lies outside the 30-pixel glyph, which spans 21 to 50, so it shows
		// the opaque backing: low red and high blue, as cyan has.
		assertEquals(0xFF, Color.alpha(backed.getPixel(36, 12)));
		assertTrue(Color.red(backed.getPixel(36, 12)) < 150 && Color.blue(backed.getPixel(36, 12)) > 150);
		assertEquals(0, Color.alpha(backed.getPixel(0, 0)));

		// A small green glyph: its inverted colour (magenta) is one the frame is for.
		Bitmap framed = builder.createIcon(square(72, 30, Color.GREEN), 72, 72, false);
		assertEquals(Color.GREEN, framed.getPixel(36, 36));
		int frame = framed.getPixel(36, 12);
		// The same spot here is near white on all channels, so it shows the frame rather than a
		// cyan backing.
		assertTrue(Color.red(frame) > 200 && Color.green(frame) > 200 && Color.blue(frame) > 200);
	}

	@Test
	public void cachedIconServesOnlyItsVersionAndSizeAndYieldsToBundledOne() {
		installApps("A");
		Context context = RuntimeEnvironment.getApplication();
		DeviceProfile profile = new DeviceProfile(context, DeviceProfile.gridColumns, DeviceProfile.gridRows);
		// A loader with its own profile at the default grid, so its icon size matches the bitmaps
		// the test writes to the cache.
		IconLoader loader = new IconLoader(context, profile, null, database());
		int size = profile.iconWidth;
		database().setAppLocation("com.example.a", "com.example.a.Main", 0);
		// The cached icon at version 5 is served to an item asking for version 5.
		database().updateAppIcon("com.example.a", "com.example.a.Main", square(size, size, Color.RED), 5);
		AppItem item = app("com.example.a");
		item.iconVersion = 5;
		loader.ensureIcon(item);
		assertEquals(Color.RED, item.getIcon().getPixel(size / 2, size / 2));

		AppItem newer = app("com.example.a");
		newer.iconVersion = 6;
		// Version 6 does not match the cache, so the icon comes from the app and is cached again
		// at 6 in the background.
		loader.ensureIcon(newer);
		assertTrue(newer.getIcon().getPixel(size / 2, size / 2) != Color.RED);
		ObjectPair cached = new ObjectPair();
		waitFor("the activity's icon cached at the new version",
				() -> database().loadAppIconInfo("com.example.a", "com.example.a.Main", cached) && cached.second.equals(6));

		// A half-size icon at the right version is rejected, and the icon is reloaded.
		database().updateAppIcon("com.example.a", "com.example.a.Main", square(size / 2, size / 2, Color.RED), 6);
		AppItem resized = app("com.example.a");
		resized.iconVersion = 6;
		loader.ensureIcon(resized);
		assertTrue(resized.getIcon().getPixel(size / 2, size / 2) != Color.RED);
		// The reloaded icon is cached again in the background; that write must land before the next.
		waitForIconWrites();

		database().updateAppIcon("com.example.a", "com.example.a.Main", square(size, size, Color.RED), 7);
		AppItem typed = app("com.example.a");
		typed.iconVersion = 7;
		typed.type = 4;
		// An item with a type gets the bundled icon for that type, and its cached copy is removed.
		loader.ensureIcon(typed);
		assertTrue(typed.getIcon().sameAs(loader.loadIconByType(4)));
		assertFalse("the cached copy is dropped", database().loadAppIconInfo("com.example.a", "com.example.a.Main", new ObjectPair()));
	}

	/** Resources that record the drawable names asked for and know one by another name. */
	private static class NamedResources extends Resources {
		final List asked = new ArrayList();
		final String known;

		NamedResources(Resources base, String known) {
			super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
			this.known = known;
		}

		@Override
		public int getIdentifier(String name, String type, String pkg) {
			asked.add(name);
			return name.equals(known) ? R.drawable.app__browser : 0;
		}
	}

	private static IconLoader loaderOver(final Resources resources) {
		// Both the wrapper and its application context return the recording resources, so the
		// loader sees them whichever one it uses.
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public Resources getResources() {
				return resources;
			}
		};
		return new IconLoader(context, new DeviceProfile(context, DeviceProfile.gridColumns, DeviceProfile.gridRows), null, database());
	}

	@Test
	public void bundledAppIconNamedAfterPackageThenAfterComponent() {
		Resources base = RuntimeEnvironment.getApplication().getResources();
		NamedResources byPackage = new NamedResources(base, "app_com_foo_bar");
		// The package is lowercased with its dots turned into underscores and is found on the
		// first lookup, so only one name is asked for.
		Bitmap icon = loaderOver(byPackage).loadAppIcon("com.Foo.bar", "com.Foo.bar.Main");
		assertNotNull(icon);
		assertEquals(1, byPackage.asked.size());

		NamedResources byComponent = new NamedResources(base, "app_com_example_app__3_main");
		IconLoader loader = loaderOver(byComponent);
		assertNotNull(loader.loadAppIcon("com.example.app", "com.example.app.Main"));
		assertNull(loader.loadAppIcon("com.example.app", "com.other.Main"));
		assertNull(loader.loadAppIcon("com.example.app", "com.example"));
		assertNull(loader.loadAppIcon("com.example.app", null));
		// Each lookup tries the package name first, then a name built from the class when one is
		// given; the null class tries only the package name, which gives seven names in all.
		assertEquals("[app_com_example_app, app_com_example_app__3_main, app_com_example_app, "
				+ "app_com_example_app__1_other_main, app_com_example_app, app_com_example_app__01, "
				+ "app_com_example_app]", byComponent.asked.toString());
	}

	@Test
	public void itemDrawsCachedCellWithWholeBadgeUntilIconChanges() {
		installApps("Alpha");
		start();
		DeviceProfile profile = activity.profile;
		ItemRenderer renderer = activity.getModel().getPrimaryRenderer();
		AppItem item = find("Alpha");
		// A known blue icon and a badge of 3 give pixels that the checks below can find.
		item.setIcon(square(profile.iconWidth, profile.iconWidth, Color.BLUE));
		item.setBadgeCount(3);
		Bitmap screen = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		renderer.drawItemAt(item, new Canvas(screen), new Point(100, 100), null, true);
		// The first draw built and cached the cell bitmap.
		Bitmap cell = renderer.getCachedBitmap(item, false);
		assertEquals(profile.cellHeight, cell.getHeight());
		// Two pixels in from the icon's left edge, at half its height, lies inside the blue icon.
		assertEquals(Color.BLUE, screen.getPixel(102, 100 + profile.iconHeight / 2));
		boolean label = false;
		// Any non-transparent pixel just above the label baseline proves the label was drawn.
		for (int x = 0; x < 300; x++)
			label |= Color.alpha(screen.getPixel(x, 100 + profile.labelBaseline - 3)) != 0;
		assertTrue(label);
		Bitmap badge = item.getBadgeBitmap(activity.getModel().getObjectPool());
		// The placement mirrors BadgeTest: the right edge is at the icon's right plus
		// badgeOffsetX, and the top is badgeOffsetY above the cell.
		int badgeLeft = 100 + profile.iconWidth - badge.getWidth() + profile.badgeOffsetX;
		int badgeTop = 100 - profile.badgeOffsetY;
		for (int y = 0; y < badge.getHeight(); y++)
			for (int x = 0; x < badge.getWidth(); x++)
				if (Color.alpha(badge.getPixel(x, y)) == 0xFF)
					assertEquals("badge pixel " + x + "," + y, badge.getPixel(x, y), screen.getPixel(badgeLeft + x, badgeTop + y));

		renderer.drawItemAt(item, new Canvas(screen), new Point(100, 100), null, true);
		// Drawing again with nothing changed reuses the same cached cell.
		assertSame(cell, renderer.getCachedBitmap(item, false));
		// Setting a new icon makes the next draw render afresh, as the green at the same spot
		// shows.
		item.setIcon(square(profile.iconWidth, profile.iconWidth, Color.GREEN));
		renderer.drawItemAt(item, new Canvas(screen), new Point(100, 100), null, true);
		assertEquals(Color.GREEN, screen.getPixel(102, 100 + profile.iconHeight / 2));
	}
}
