package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageSlots;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the launcher with a few installed apps and a stored folder,
 * prints what its pages and dock hold and writes target/home.png.
 */
public class HomeScreenStartTest extends LauncherTestBase {

	@Test
	public void startShowsInstalledAppsFolderDockAndSettings() throws Exception {
		install("com.example.alpha", "com.example.alpha.Main", "Alpha");
		install("com.example.beta", "com.example.beta.Main", "Beta");
		install("com.example.gamma", "com.example.gamma.Main", "Gamma");
		installDockApps();
		AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
		FolderItem stored = db.createFolder(null, "Work");
		db.setItemLocation(stored, AppDatabase.packShorts(1, 5));
		db.setAppFolder("com.example.gamma", "com.example.gamma.Main", stored.id, AppDatabase.packShorts(0, 0));

		start();
		print();
		writePng(new File("target/home.png"));

		assertNotNull(find("Alpha"));
		assertNotNull(find("Beta"));
		AppItem folder = find("Work");
		assertTrue(folder instanceof FolderItem);
		assertEquals("Gamma", find("Gamma").title);
		assertTrue(find("Gamma") != folder);
		assertNotNull(find(activity.getString(com.iophpe.launchios.R.string.launcher_settings)));
		assertEquals(View.VISIBLE, activity.springboardContainer.getVisibility());
		assertEquals(4, activity.dockBar.getCount());
		assertEquals("Phone", activity.dockBar.getItem(0).title);
		assertEquals(activity.getPageCount(), activity.pageIndicator.getPageCount());
	}

	private void print() {
		for (int i = 0; i <= activity.getPageCount(); i++) {
			PageSlots page = i == 0 ? activity.dockBar : activity.getPageAt(i);
			StringBuilder line = new StringBuilder(i == 0 ? "dock:" : "page " + i + ":");
			for (int j = 0; j < page.getCount(); j++) {
				AppItem item = page.getItem(j);
				line.append(item == null ? " -" : " [" + item.title + (item instanceof FolderItem ? " (folder)" : "") + "]");
			}
			System.out.println(line);
		}
	}

	private void writePng(File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The logo panel removed after its fade stays a disappearing child until a real frame is drawn.
		activity.frame.clearDisappearingChildren();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("home screen written to " + file.getAbsolutePath());
	}
}
