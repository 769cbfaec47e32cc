/*
 * Robolectric tests of shortcut items on a running launcher. storeShortcut writes a shortcut into
 * AppDatabase before start(), so the launcher loads it, and later steps act on the activity
 * through the base class's tap, edit-mode and dialog helpers. Each test checks the live state
 * (found items, started intents, dialog text) and then, after restart(), what the database kept.
 * Install broadcasts go through send, which idles so the receiver has run before any assertion.
 * allowShortcuts writes the preference that decides whether such a broadcast adds anything, so it
 * has to come before the broadcast it should govern.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.ShortcutItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Uninstall from the delete badge and shortcut removal; a stored shortcut loads,
 * launches and is renamed; then the rules of installed shortcuts and their icons.
 */
public class ShortcutTest extends LauncherTestBase {

	/** A shortcut stored before the start, at slot of page (0 is the dock). */
	static ShortcutItem storeShortcut(String title, int iconSize, int page, int slot) {
		AppDatabase db = database();
		// The icon is a blank square of iconSize pixels; passing 200 lets a test see it scaled
		// down to profile.iconWidth when it loads.
		ShortcutItem shortcut = db.createShortcut(title, Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888), docsIntent());
		// packShorts folds page and slot into one int location, so storeShortcut(…, 1, 3) asks for
		// slot 3 of the first page after the dock.
		db.setItemLocation(shortcut, AppDatabase.packShorts(page, slot));
		return shortcut;
	}

	@Test
	public void storedShortcutLoadsLaunchesAndKeepsNewTitle() {
		installApps("Alpha");
		storeShortcut("Docs", 16, 1, 3);
		start();
		AppItem docs = find("Docs");
		assertTrue(docs instanceof ShortcutItem);
		assertEquals(activity.getPageAt(1), pageOf(docs));

		tap(docs);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// filterEquals compares action, data, type, class, package and categories but not extras,
		// so the started intent matches a fresh docsIntent().
		assertTrue(docsIntent().filterEquals(started));

		// Renaming goes through the edit-mode menu; the new title has to reach the database, since
		// restart() reloads it and the old title must be gone.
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
		installApps("Alpha");
		ShortcutItem stored = storeShortcut("Docs", 16, 1, 3);
		start();
		// For an app, the badge starts the system uninstall intent at once, with no confirmation
		// dialog.
		tapDeleteBadge(find("Alpha"));
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.alpha", uninstall.getDataString());
		assertTrue(activity.skipAnimation);

		// For a shortcut, the badge asks first: NEGATIVE leaves it on its page, while POSITIVE
		// removes it from the page and deletes its row, so getShortcutTitle gives null and restart
		// finds nothing.
		tapDeleteBadge(find("Docs"));
		assertEquals(activity.getString(R.string.message_confirm_remove_shortcut),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(find("Docs"));
		tapDeleteBadge(find("Docs"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(find("Docs"));
		assertNull(activity.database.getShortcutTitle(stored.id));
		restart();
		assertNull(find("Docs"));
	}

	/** ShortcutInstallReceiver: nothing while the setting is off or without an icon; a bitmap or an icon resource. */
	@Test
	public void installBroadcastNeedsTheSettingAndAnIcon() {
		start();
		Intent install = new Intent(LauncherActivity.ACTION_INSTALL_SHORTCUT);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Docs");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, docsIntent());
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// With the setting off the broadcast adds nothing; the same intent, sent again once the
		// setting is on, adds the shortcut with its 100-pixel bitmap scaled to profile.iconWidth.
		allowShortcuts(false);
		send(install);
		assertNull(find("Docs"));
		allowShortcuts(true);
		send(install);
		assertEquals(activity.profile.iconWidth, find("Docs").getIcon().getWidth());

		// With no icon extra nothing is added even with the setting on; an icon resource alone is
		// then enough.
		install.removeExtra(Intent.EXTRA_SHORTCUT_ICON);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Papers");
		send(install);
		assertNull(find("Papers"));
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(RuntimeEnvironment.getApplication(), R.drawable.icon2));
		send(install);
		assertEquals(activity.profile.iconWidth, find("Papers").getIcon().getWidth());
		// After restart both shortcuts come back from the database, the second still pointing at
		// docsIntent.
		restart();
		assertTrue(find("Docs") instanceof ShortcutItem);
		assertTrue(docsIntent().filterEquals(find("Papers").intent));
	}

	@Test
	public void storedShortcutIconIsScaledWhenItLoadsAgain() {
		storeShortcut("Docs", 200, 1, 0);
		start();
		assertEquals(activity.profile.iconWidth, find("Docs").getIcon().getWidth());
		// a paused launcher releases its icons; they load again on resume
		controller.pause();
		assertNull(find("Docs").getIcon());
		controller.resume();
		// idle(100) gives the icon reload that follows resume time to finish; both sides come back
		// at the profile's size.
		idle(100);
		assertEquals(activity.profile.iconWidth, find("Docs").getIcon().getWidth());
		assertEquals(activity.profile.iconHeight, find("Docs").getIcon().getHeight());
	}

	static void allowShortcuts(boolean allowed) {
		// commit, unlike apply, writes synchronously, so the value is in place before the next
		// broadcast.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("allowShortcut", allowed).commit();
	}

	void send(Intent broadcast) {
		// idle(50) follows so the receiver has handled the broadcast before the caller checks its
		// effect.
		RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
		idle(50);
	}
}
