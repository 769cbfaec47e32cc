package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.ShortcutItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 8 and 9: uninstall from the delete badge, shortcut removal, stored and installed
 * shortcuts, and the shortcut store's round trip.
 */
public class ShortcutTest extends MenuTestBase {

	static Intent docsIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/docs"));
	}

	/** A shortcut stored before the start, at slot of page (0 is the dock). */
	static ShortcutItem storeShortcut(String title, int iconSize, int page, int slot) {
		AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
		ShortcutItem shortcut = db.createShortcut(title, Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888), docsIntent());
		db.setItemLocation(shortcut, AppDatabase.packShorts(page, slot));
		return shortcut;
	}

	@Test
	public void storedShortcutLoadsLaunchesAndKeepsNewTitle() {
		install("com.example.alpha", "com.example.alpha.Main", "Alpha");
		storeShortcut("Docs", 16, 1, 3);
		start();
		AppItem docs = find("Docs");
		assertTrue(docs instanceof ShortcutItem);
		assertEquals(activity.getPageAt(1), pageOf(docs));

		tap(docs);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertTrue(docsIntent().filterEquals(started));

		tapInEditMode(docs);
		choose(R.string.change_title);
		enterTitle("Papers");
		assertEquals("Papers", docs.title);
		restart();
		assertTrue(find("Papers") instanceof ShortcutItem);
		assertNull(find("Docs"));
	}

	@Test
	public void deleteBadgeUninstallsAppAndRemovesShortcutOnYes() {
		install("com.example.alpha", "com.example.alpha.Main", "Alpha");
		ShortcutItem stored = storeShortcut("Docs", 16, 1, 3);
		start();
		tapDeleteBadge(find("Alpha"));
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.alpha", uninstall.getDataString());
		assertTrue(activity.skipAnimation);

		tapDeleteBadge(find("Docs"));
		assertEquals(activity.getString(R.string.message_confirm_remove_shortcut),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(find("Docs"));
		tapDeleteBadge(find("Docs"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(find("Docs"));
		assertNull(activity.iconCache.getShortcutTitle(stored.id));
		restart();
		assertNull(find("Docs"));
	}

	@Test
	public void installBroadcastAddsShortcutOnlyWhileAllowed() {
		install("com.example.alpha", "com.example.alpha.Main", "Alpha");
		start();
		allowShortcuts(false);
		sendInstall("Docs");
		assertNull(find("Docs"));

		allowShortcuts(true);
		sendInstall("Docs");
		AppItem docs = find("Docs");
		assertTrue(docs instanceof ShortcutItem);
		assertEquals(activity.settings.iconWidth, docs.getIcon().getWidth());
		restart();
		docs = find("Docs");
		assertTrue(docs instanceof ShortcutItem);
		assertTrue(docsIntent().filterEquals(docs.intent));
	}

	@Test
	public void installBroadcastTakesIconResourceAndNeedsAnIcon() {
		start();
		Intent install = new Intent(LauncherActivity.ACTION_INSTALL_SHORTCUT);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Docs");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, docsIntent());
		RuntimeEnvironment.getApplication().sendBroadcast(install);
		idle(50);
		assertNull(find("Docs"));

		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(RuntimeEnvironment.getApplication(), R.drawable.icon2));
		RuntimeEnvironment.getApplication().sendBroadcast(install);
		idle(50);
		assertEquals(activity.settings.iconWidth, find("Docs").getIcon().getWidth());
	}

	@Test
	public void storedShortcutIconIsScaledWhenItLoadsAgain() {
		storeShortcut("Docs", 200, 1, 0);
		start();
		assertEquals(activity.settings.iconWidth, find("Docs").getIcon().getWidth());
		// a paused launcher releases its icons; they load again on resume
		controller.pause();
		assertNull(find("Docs").getIcon());
		controller.resume();
		idle(100);
		assertEquals(activity.settings.iconWidth, find("Docs").getIcon().getWidth());
		assertEquals(activity.settings.iconHeight, find("Docs").getIcon().getHeight());
	}

	@Test
	public void storedShortcutKeepsItsWholeIntent() {
		AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
		Intent intent = docsIntent().setClassName("com.example.web", "com.example.web.Browser")
				.addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("page", 7);
		ShortcutItem made = db.createShortcut("Docs", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), intent);
		final ShortcutItem loaded = new ShortcutItem();
		db.forEachShortcut((folder, icon, id, bytes, location, title) -> {
			loaded.id = (Long) id;
			loaded.title = (String) title;
			loaded.setIconBytes((byte[]) bytes);
			return true;
		});
		assertEquals(made.id, loaded.id);
		assertEquals("Docs", loaded.title);
		assertTrue(intent.filterEquals(loaded.intent));
		assertEquals(intent.getFlags(), loaded.intent.getFlags());
		assertEquals(7, loaded.intent.getIntExtra("page", 0));
		assertEquals("com.example.web", loaded.getPackageName());
	}

	static void allowShortcuts(boolean allowed) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("allowShortcut", allowed).commit();
	}

	void sendInstall(String title) {
		Intent install = new Intent(LauncherActivity.ACTION_INSTALL_SHORTCUT);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, docsIntent());
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		RuntimeEnvironment.getApplication().sendBroadcast(install);
		idle(50);
	}
}
