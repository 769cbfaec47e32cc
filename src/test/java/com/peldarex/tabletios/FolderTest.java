/*
 * Builds folders in the running launcher by dropping one icon onto another, opens them, renames
 * them and empties them by dragging out, checking each result again after a restart. The open
 * folder's controller, activity.folderController, is then driven directly through dropItem,
 * addPage and compactPages. The last test uses WorkspacePage and FolderItem with no activity at
 * all, to pin down which calls mark a page as messed and how empty slots and pages are closed up.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.KeyEvent;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageSlots;

import org.junit.Test;


/**
 * Folders made by a drop, opened with their animation, renamed, emptied; then the rules of
 * the open folder and the folder's pages.
 */
public class FolderTest extends LauncherTestBase {

	@Test
	public void iconDroppedOnAnotherMakesAFolderThatOpensKeepsItsNameAndGoesWhenEmptied() {
		startWith("Alpha", "Beta", "Gamma");
		PageSlots page = activity.getPageAt(2);
		// Side 1 drops Alpha onto Beta: the folder takes slot 0 and holds the target first, then
		// the dropped icon.
		drag(page, 0, page, 1, 1);
		FolderItem folder = (FolderItem) page.getItem(0);
		assertEquals("Beta Alpha", titlesInside(folder));

		tap(center(page, 0));
		// The tap sets screenState to 3; drawing the folder animation moves it to 5, and two backs
		// and another animation bring it to 0.
		assertEquals(3, activity.screenState);
		drawFolderAnimation();
		assertEquals(5, activity.screenState);
		assertEquals("Beta Alpha", titles(activity.folderController.getPage(0)));
		activity.folderTitle.requestFocus();
		activity.folderTitle.setText("Games");
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("Games", folder.getTitle());
		activity.folderTitle.requestFocus();
		// A blank title is rejected: the field shows the folder's title again and getTitle stays
		// "Games".
		activity.folderTitle.setText(" ");
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("Games", activity.folderTitle.getText().toString());
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		drawFolderAnimation();
		assertEquals(0, activity.screenState);

		restart();
		activity.setCurrentPage(2);
		page = activity.getPageAt(2);
		folder = (FolderItem) page.getItem(0);
		assertEquals("Games", folder.getTitle());
		assertEquals("Beta Alpha", titlesInside(folder));
		// Both items dragged out of the open folder onto the page: the emptied folder goes.
		for (int i = 0; i < 2; i++) {
			tap(center(page, 0));
			drawFolderAnimation();
			PageSlots shown = activity.folderController.getPage(0);
			Point from = center(shown, 0);
			longPress(from);
			Point to = insertPoint(page, page.getCount() - 1, 2);
			moveTo(from, to);
			release(to);
			drawFolderAnimation();
			// A drop out of the folder closes it, so screenState is back at 0 after every pass.
			assertEquals(0, activity.screenState);
		}
		assertEquals("Gamma Beta Alpha", titles(page));
		key(KeyEvent.KEYCODE_BACK);
		restart();
		assertEquals("Gamma Beta Alpha", titles(activity.getPageAt(2)));
	}

	@Test
	public void iconDroppedOnAFolderGoesInAndShowsInItsPreviewButAFolderNeverNests() {
		startWith("Alpha", "Beta", "Gamma");
		PageSlots page = activity.getPageAt(2);
		drag(page, 0, page, 1, 1);
		FolderItem folder = (FolderItem) page.getItem(0);
		// Side 1 on the folder adds the dock's Phone at the end of the folder's items.
		drag(activity.dockBar, 0, page, 0, 1);
		assertEquals("Beta Alpha Phone", titlesInside(folder));
		assertEquals("Messages Web Music", titles(activity.dockBar));
		AppItem phone = find("Phone");
		// The folder link is stored asynchronously, so saves are awaited before reading the
		// placement.
		waitForSaves();
		assertEquals(folder.id, activity.database.getPlacement(phone).folder);
		// The third preview spot of the folder's icon shows the phone's icon.
		DeviceProfile p = activity.profile;
		Point spot = new Point();
		// Preview index 2 is the third item, Phone; the center of that preview spot must match the
		// center pixel of Phone's own icon.
		FolderItem.getPreviewPosition(p, 2, spot);
		int half = p.previewIconSize / 2;
		Bitmap icon = phone.getIcon();
		assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2),
				folder.getIcon().getPixel(p.previewLeft + spot.x + half, p.previewTop + spot.y + half));

		// The folder dropped on Gamma goes before it.
		drag(page, 0, page, 1, 1);
		assertEquals("Beta Alpha Phone", titlesInside(folder));
		assertSame(folder, page.getItem(0));
		assertEquals("Gamma", page.getItem(1).title);
	}

	@Test
	public void openFolderTakesDropsWhereThereIsRoomAndLosesEmptyPages() {
		AppDatabase db = database();
		FolderItem stored = db.createFolder(null, "Nine");
		// packShorts(1, 1) puts the folder in slot 1 of page 1, after the settings item; its nine
		// apps fill folder page 0, slots 0 to 8.
		db.setItemLocation(stored, AppDatabase.packShorts(1, 1));
		for (int i = 1; i <= 9; i++) {
			installApps("F" + i);
			db.setAppFolder("com.example.f" + i, "com.example.f" + i + ".Main", stored.id, AppDatabase.packShorts(0, i - 1));
		}
		installDockApps();
		start();
		tap(center(activity.getPageAt(1), 1));
		drawFolderAnimation();
		ConfigProvider open = activity.folderController;
		// F1 picked up and released under the first row, where no slot is, goes to the end.
		Point from = center(open.getPage(0), 0);
		longPress(from);
		Point gap = new Point(from.x, from.y + activity.profile.iconHeight / 2 + 8);
		moveTo(from, gap);
		release(gap);
		assertEquals("F2 F3 F4 F5 F6 F7 F8 F9 F1", titles(open.getPage(0)));
		// Every item is still on page 0, which holds nine, yet the open folder reports two pages.
		assertEquals(2, open.getPageCount());
		// A full page hands its last item on to the next page.
		open.dropItem(0, item("X"));
		assertEquals("X F2 F3 F4 F5 F6 F7 F8 F9", titles(open.getPage(0)));
		assertEquals("F1", titles(open.getPage(1)));
		// Without an index the item goes to the first page with room.
		open.dropItem(-1, item("Y"));
		assertEquals("F1 Y", titles(open.getPage(1)));
		open.addPage();
		open.getPage(1).clear();
		// Both empty pages go, leaving one.
		open.compactPages();
		assertEquals(1, open.getPageCount());
		open.getPage(0).clear();
		open.compactPages();
		// The last page stays even when it is empty.
		assertEquals(1, open.getPageCount());
	}

	/** WorkspacePage and FolderItem: what marks a page for writing, and how slots and pages close up. */
	@Test
	public void folderPagesPlaceAppendAndCloseGaps() {
		FolderItem folder = new FolderItem(null);
		WorkspacePage page = new WorkspacePage();
		page.setIconContainer(folder);
		// A null item marks nothing; the first real item marks the page as messed and the folder
		// as dirty.
		page.addItem(null);
		assertFalse(page.isMessed());
		page.addItem(item("A"));
		assertTrue(page.isMessed());
		assertTrue(folder.isDirty());
		page.setItem(5, item("X"));
		page.padTo(4);
		page.setItem(3, item("B"));
		page.setMessed(false);
		assertEquals("- A - B -", titles(page));
		// applyLayout drops the empty slots, leaving A and B, and marks the page again.
		page.applyLayout();
		assertEquals("A B", titles(page));
		assertTrue(page.isMessed());

		// placeItem adds pages and empty slots up to the slot and shifts an occupied slot along.
		folder = new FolderItem(null);
		// placeItem creates page 1 and fills slots 0 and 1 with empties before placing A in slot
		// 2; B at the same slot pushes A along.
		folder.placeItem(1, 2, item("A"));
		folder.placeItem(1, 2, item("B"));
		assertEquals(2, folder.getPageCount());
		assertEquals("- - B A", titles(folder.getPage(1)));
		// compactItems drops the empty slots, then the pages left empty.
		folder.compactItems();
		assertEquals(1, folder.getPageCount());
		assertEquals("B A", titles(folder.getPage(0)));
		// addItem appends to the last page, and to a new page once that is full.
		for (int i = 0; i < 7; i++)
			folder.addItem(item("x"));
		AppItem c = item("C");
		folder.addItem(c);
		assertEquals(2, folder.getPageCount());
		assertEquals(0, folder.getPage(1).indexOf(c));
		// A page left without items goes; the page after it moves down and is written again.
		folder.getPage(0).clear();
		folder.getPage(1).setMessed(false);
		folder.compact();
		assertEquals(1, folder.getPageCount());
		assertEquals("C", titles(folder.getPage(0)));
		assertTrue(folder.getPage(0).isMessed());
	}
}
