/*
 * Starts the launcher over three installed apps, the dock apps and a stored folder "Work" in slot
 * 5 of page 1 holding Gamma, then prints the layout() text and draws the window into
 * target/home.png. Its assertions check that the apps, the folder's content, the settings item and
 * four dock items are present and that the page indicator counts the same pages as the activity. A
 * second start must yield the same layout() text.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;

import org.junit.Test;

import java.io.File;

/**
 * The start command of the README: starts the launcher with a few installed apps and a stored
 * folder, prints what its pages and dock hold, writes target/home.png and starts it a second time.
 */
public class HomeScreenStartTest extends LauncherTestBase {

	@Test
	public void startShowsInstalledAppsFolderDockAndSettings() throws Exception {
		installApps("Alpha", "Beta", "Gamma");
		installDockApps();
		AppDatabase db = database();
		FolderItem stored = db.createFolder(null, "Work");
		db.setItemLocation(stored, AppDatabase.packShorts(1, 5));
		// Gamma is placed in slot 0 of the folder's page 0.
		db.setAppFolder("com.example.gamma", "com.example.gamma.Main", stored.id, AppDatabase.packShorts(0, 0));

		start();
		System.out.print(layout());
		writePng(new File("target/home.png"));

		assertNotNull(find("Alpha"));
		assertNotNull(find("Beta"));
		AppItem folder = find("Work");
		assertEquals("Gamma", titlesInside((FolderItem) folder));
		assertNotNull(find(activity.getString(com.iophpe.launchios.R.string.launcher_settings)));
		assertEquals(View.VISIBLE, activity.springboardContainer.getVisibility());
		assertEquals(4, activity.dockBar.getCount());
		assertEquals("Phone", activity.dockBar.getItem(0).title);
		assertEquals(activity.getPageCount(), activity.pageIndicator.getPageCount());

		// layout() is taken after start and compared with the text after restart, so any moved or
		// duplicated item fails the test.
		String first = layout();
		restart();
		assertEquals("a second start shows the same apps in the same places", first, layout());
	}

	/**
	 * Draws the decor view into an ARGB_8888 bitmap of its own width and height and writes it
	 * through the base class's writePng.
	 */
	private void writePng(File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The logo panel removed after its fade stays a disappearing child until a real frame is drawn.
		activity.frame.clearDisappearingChildren();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		writePng(bitmap, file);
		System.out.println("home screen written to " + file.getAbsolutePath());
	}
}
