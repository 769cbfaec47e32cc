/*
 * Opens the item menu by a long press or a tap in edit mode and picks its entries through the base
 * class's choose, enterTitle and press helpers. Each test restarts the launcher to prove that the
 * change was stored in AppDatabase. The change-icon path leaves LauncherActivity: the activity is
 * paused, IconChangerActivity is built from the started intent, receives a content URI served by
 * RowsProvider, and finishes before the launcher resumes. The other tests check which entries the
 * menu lists for each kind of item, how an app type passes from one app to another, and what a
 * blank title does to shortcuts and apps.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.ShortcutItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The item menu, opened by a long press, renames an app; then each of its other entries
 * (change icon, set app type, unset icon, hide) and the rules the entries and the rename rest on.
 */
public class ItemMenuTest extends LauncherTestBase {
	/**
	 * Alpha's package and activity names, the key under which AppDatabase stores its icon and
	 * type.
	 */
	static final String ALPHA = "com.example.alpha";
	static final String ALPHA_MAIN = "com.example.alpha.Main";

	void startWithApps() {
		installApps("Alpha", "Beta");
		installDockApps();
		start();
	}

	@Test
	public void longPressOpensTheMenuAndANewTitleStaysAfterRestart() {
		startWithApps();
		Point alpha = center(find("Alpha"));
		// A long press released in place opens the menu and leaves edit mode on.
		longPress(alpha);
		release(alpha);
		assertTrue(activity.controller.isEditing());
		choose(R.string.change_title);
		// The entered title is trimmed to "Gamma", and the item is renamed rather than copied, as
		// count shows.
		enterTitle("  Gamma ");

		assertNull(find("Alpha"));
		assertEquals(1, count("Gamma"));
		restart();
		assertEquals(1, count("Gamma"));
		assertNull(find("Alpha"));
	}

	@Test
	public void changeIconTakesPickedImageAndKeepsItAfterRestart() throws Exception {
		startWithApps();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		writePng(redIcon(), picked);
		assertFalse(activity.database.hasSavedIcon(ALPHA, ALPHA_MAIN));
		pickIcon(find("Alpha"), picked);

		assertTrue(activity.database.hasSavedIcon(ALPHA, ALPHA_MAIN));
		assertEquals(1, count("Alpha"));
		assertTrue(isRed(iconOf("Alpha")));
		restart();
		Bitmap icon = iconOf("Alpha");
		// After the restart the stored icon is read back at the profile's icon size.
		assertEquals(activity.profile.iconWidth, icon.getWidth());
		assertEquals(activity.profile.iconHeight, icon.getHeight());
		assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}

	/** A picked file that is no image shows a toast and leaves the item's type as it was. */
	@Test
	public void changeIconToAFileThatIsNoImageKeepsTheType() throws Exception {
		startWithApps();
		// The type is set first so the failing pick can be seen to leave it.
		activity.controller.assignAppType(find("Beta"), 5);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.txt");
		Files.write(picked.toPath(), "no image".getBytes());
		pickIcon(find("Beta"), picked);
		assertEquals(activity.getString(R.string.message_wrong_file), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.database.hasAppType("com.example.beta", "com.example.beta.Main"));
		assertEquals(5, find("Beta").type);
	}

	/** Picks file as the item's new icon through the item menu and IconChangerActivity. */
	void pickIcon(AppItem item, File file) {
		tapInEditMode(item);
		choose(R.string.change_icon);
		Intent changer = shadowOf(activity).getNextStartedActivity();
		assertEquals(IconChangerActivity.class.getName(), changer.getComponent().getClassName());

		// The launcher is paused while the picker runs and resumed after it, as a real switch
		// between activities would do.
		controller.pause();
		// The media provider of the picked image: its _data column is the file's path.
		RowsProvider images = Robolectric.setupContentProvider(RowsProvider.class, "test.images");
		// The provider answers one row whose single value is the file's path.
		images.rows = 1;
		images.value = file.getAbsolutePath();
		IconChangerActivity picker = Robolectric.buildActivity(IconChangerActivity.class, changer).setup().get();
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The picker receives the content URI on the provider's authority and must finish after
		// handling it.
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.images/1")));
		assertTrue(picker.isFinishing());
		controller.resume();
		// Idle gives the resumed launcher time to load the new icon.
		idle(100);
	}

	@Test
	public void unsetIconDropsCustomIconOrType() {
		startWithApps();
		activity.database.saveAppIcon(ALPHA, ALPHA_MAIN, redIcon());
		find("Alpha").reload();
		assertTrue(isRed(iconOf("Alpha")));
		tapInEditMode(find("Alpha"));
		// For an app with a saved icon, the unset entry deletes the icon; for Beta below, with a
		// stored type, it deletes the type instead.
		choose(R.string.unset_icon);
		assertFalse(activity.database.hasSavedIcon(ALPHA, ALPHA_MAIN));
		assertFalse(isRed(iconOf("Alpha")));
		assertEquals(1, count("Alpha"));

		activity.controller.assignAppType(find("Beta"), 5);
		tapInEditMode(find("Beta"));
		choose(R.string.unset_icon);
		assertFalse(activity.database.hasAppType("com.example.beta", "com.example.beta.Main"));
		assertEquals(0, find("Beta").type);
		assertEquals(1, count("Beta"));
	}

	@Test
	public void hideAppAsksFirstAndHidesForGoodOnYes() {
		startWithApps();
		tapInEditMode(find("Alpha"));
		choose(R.string.hide_app);
		assertEquals(activity.getString(R.string.message_want_to_hide),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button closes the question and hides nothing.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(find("Alpha"));

		tapInEditMode(find("Alpha"));
		choose(R.string.hide_app);
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(find("Alpha"));
		restart();
		assertNull(find("Alpha"));
	}

	@Test
	public void menuEntriesFollowTheKindOfItem() {
		startWithApps();
		String icon = activity.getString(R.string.change_icon);
		String title = activity.getString(R.string.change_title);
		String type = activity.getString(R.string.set_app_type);
		String unset = activity.getString(R.string.unset_icon);
		String hide = activity.getString(R.string.hide_app);

		assertEquals(Arrays.asList(icon, title, type, hide), menuOf(find("Alpha")));
		// the dialer found from the installed apps has its type without a stored one
		assertEquals(1, find("Phone").type);
		// Phone's type 1 comes without a stored row, so its menu lacks the unset entry that Beta's
		// stored type and Alpha's saved icon bring.
		assertEquals(Arrays.asList(icon, title, type, hide), menuOf(find("Phone")));
		activity.controller.assignAppType(find("Beta"), 9);
		assertEquals(Arrays.asList(icon, title, type, unset, hide), menuOf(find("Beta")));
		activity.database.saveAppIcon(ALPHA, ALPHA_MAIN, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertEquals(Arrays.asList(icon, title, type, unset, hide), menuOf(find("Alpha")));
		// The settings item and shortcuts offer only the icon and title entries.
		assertEquals(Arrays.asList(icon, title), menuOf(find(activity.getString(R.string.launcher_settings))));
		ShortcutItem shortcut = addShortcut("Docs");
		assertEquals(Arrays.asList(icon, title), menuOf(shortcut));
	}

	/** The type list of the menu, and a type taken from the app that held it, kept after a restart. */
	@Test
	public void setAppTypeOffersDefaultShortcutsAndTakesTheTypeFromItsHolder() {
		startWithApps();
		tapInEditMode(find("Alpha"));
		choose(R.string.set_app_type);
		assertEquals(activity.controller.getAppTypeOptions().toString(), labels().toString());
		choose(activity.getString(R.string.contacts));
		assertEquals(5, find("Alpha").type);
		assertEquals(1, count("Alpha"));
		AppDatabase db = activity.database;
		HomeScreenController home = activity.controller;
		// One app holds a type at a time: giving 5 to Beta takes it from Alpha and deletes Alpha's
		// stored row.
		home.assignAppType(find("Beta"), 5);
		assertEquals(0, find("Alpha").type);
		assertEquals(5, find("Beta").type);
		assertFalse(db.hasAppType(ALPHA, ALPHA_MAIN));
		assertTrue(db.hasAppType("com.example.beta", "com.example.beta.Main"));

		// the dialer found from the intents gives its type up, and takes it back without a stored row
		home.assignAppType(find("Alpha"), 1);
		assertEquals(1, find("Alpha").type);
		assertEquals(0, find("Phone").type);
		// Phone taking type 1 back clears Alpha's row and stores none for Phone.
		home.assignAppType(find("Phone"), 1);
		assertEquals(1, find("Phone").type);
		assertEquals(0, find("Alpha").type);
		assertFalse(db.hasAppType(ALPHA, ALPHA_MAIN));
		assertFalse(db.hasAppType("com.example.phone", "com.example.phone.Dialer"));
		assertEquals(1, count("Phone"));
		restart();
		assertEquals(5, find("Beta").type);
	}

	@Test
	public void blankTitleLeavesShortcutAloneAndGivesAppItsLabelBack() {
		startWithApps();
		ShortcutItem shortcut = addShortcut("Docs");
		tapInEditMode(shortcut);
		choose(R.string.change_title);
		// A blank title leaves a shortcut's title, in memory and in the database, as it was.
		enterTitle("   ");
		assertEquals("Docs", shortcut.title);
		assertEquals("Docs", activity.database.getShortcutTitle(shortcut.id));

		AppItem alpha = find("Alpha");
		tapInEditMode(alpha);
		choose(R.string.change_title);
		// For an app, a blank title deletes the stored title, and the item shows its label again.
		enterTitle(" ");
		assertNull(activity.database.getAppTitle(ALPHA, ALPHA_MAIN, -1));
		assertEquals("Alpha", alpha.title);
		restart();
		assertEquals(1, count("Alpha"));
	}

	ShortcutItem addShortcut(String title) {
		ShortcutItem shortcut = activity.database.createShortcut(title, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), docsIntent());
		activity.controller.addItemAtEnd(shortcut);
		return shortcut;
	}

	List menuOf(AppItem item) {
		// The labels are read from the latest alert dialog, which is then dismissed so the next
		// menu is the latest one.
		activity.actionsMenu.showContextMenu(item);
		List labels = labels();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return labels;
	}

	Bitmap iconOf(String title) {
		// The page holding the item is refreshed so its icon reflects any saved or removed icon.
		pageOf(find(title)).onRefresh();
		return find(title).getIcon();
	}

	Bitmap redIcon() {
		Bitmap icon = Bitmap.createBitmap(activity.profile.iconWidth, activity.profile.iconHeight, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		return icon;
	}

	static boolean isRed(Bitmap icon) {
		int pixel = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
		// Thresholds rather than exact equality, so a pixel close to pure red also passes.
		return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
	}
}
