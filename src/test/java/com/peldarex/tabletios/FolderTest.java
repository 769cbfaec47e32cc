package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.KeyEvent;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.GridPageLayout;
import com.peldarex.tabletios.paging.PageSlots;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

/**
 * Folders: made by a drop, opened with their animation, renamed, emptied; and the pages, layout and
 * open-folder rules they rest on.
 */
public class FolderTest extends TouchDrivenTest {

	@Test
	public void iconDroppedOnAnotherMakesAFolderThatOpensKeepsItsNameAndGoesWhenEmptied() {
		startWith("Alpha", "Beta", "Gamma");
		PageSlots page = activity.getPageAt(2);
		drag(page, 0, page, 1, 1);
		FolderItem folder = (FolderItem) page.getItem(0);
		assertEquals("Beta Alpha", inside(folder));

		Point icon = center(page, 0);
		tap(icon.x, icon.y);
		assertEquals(3, activity.screenState);
		drawFolderAnimation();
		assertEquals(5, activity.screenState);
		assertEquals("Beta Alpha", titles(activity.folderController.getPage(0)));
		activity.folderTitle.requestFocus();
		activity.folderTitle.setText("Games");
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("Games", folder.getTitle());
		activity.folderTitle.requestFocus();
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
		assertEquals("Beta Alpha", inside(folder));
		// Both items dragged out of the open folder onto the page: the emptied folder goes.
		for (int i = 0; i < 2; i++) {
			icon = center(page, 0);
			tap(icon.x, icon.y);
			drawFolderAnimation();
			PageSlots shown = activity.folderController.getPage(0);
			Point from = center(shown, 0);
			longPress(from.x, from.y);
			Point to = insertPoint(page, page.getCount() - 1, 2);
			moveTo(from, to);
			release(to.x, to.y);
			drawFolderAnimation();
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
		drag(activity.dockBar, 0, page, 0, 1);
		assertEquals("Beta Alpha Phone", inside(folder));
		assertEquals("Messages Web Music", titles(activity.dockBar));
		AppItem phone = find("Phone");
		assertEquals(folder.id, activity.iconCache.getPlacement(phone).folder);
		// The third preview spot of the folder's icon shows the phone's icon.
		DeviceProfile p = activity.settings;
		Point spot = new Point();
		FolderItem.getPreviewPosition(p, 2, spot);
		int half = p.previewIconSize / 2;
		Bitmap icon = phone.getIcon();
		assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2),
				folder.getIcon().getPixel(p.previewLeft + spot.x + half, p.previewTop + spot.y + half));

		// The folder dropped on Gamma goes before it.
		drag(page, 0, page, 1, 1);
		assertEquals("Beta Alpha Phone", inside(folder));
		assertSame(folder, page.getItem(0));
		assertEquals("Gamma", page.getItem(1).title);
	}

	@Test
	public void openFolderTakesDropsWhereThereIsRoomAndLosesEmptyPages() {
		AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
		FolderItem stored = db.createFolder(null, "Nine");
		db.setItemLocation(stored, AppDatabase.packShorts(1, 1));
		for (int i = 1; i <= 9; i++) {
			install("com.example.f" + i, "com.example.f" + i + ".Main", "F" + i);
			db.setAppFolder("com.example.f" + i, "com.example.f" + i + ".Main", stored.id, AppDatabase.packShorts(0, i - 1));
		}
		installDockApps();
		start();
		Point icon = center(activity.getPageAt(1), 1);
		tap(icon.x, icon.y);
		drawFolderAnimation();
		ConfigProvider open = activity.folderController;
		// F1 picked up and released under the first row, where no slot is, goes to the end.
		Point from = center(open.getPage(0), 0);
		longPress(from.x, from.y);
		Point gap = new Point(from.x, from.y + activity.settings.iconHeight / 2 + 8);
		moveTo(from, gap);
		release(gap.x, gap.y);
		assertEquals("F2 F3 F4 F5 F6 F7 F8 F9 F1", titles(open.getPage(0)));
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
		open.compactPages();
		assertEquals(1, open.getPageCount());
		open.getPage(0).clear();
		open.compactPages();
		assertEquals(1, open.getPageCount());
	}

	@Test
	public void workspacePageSlotsAndMessedFlag() {
		FolderItem folder = new FolderItem(null);
		WorkspacePage page = new WorkspacePage();
		page.setIconContainer(folder);
		AppItem a = item("A"), b = item("B"), c = item("C");
		assertEquals(0, page.addItem(null));
		assertFalse(page.isMessed());
		assertEquals(1, page.addItem(a));
		assertTrue(page.isMessed());
		assertTrue(folder.isDirty());
		page.addItem(1, b);
		assertEquals("-BA", slots(page));
		page.setItem(0, c);
		assertEquals("CBA", slots(page));
		page.setItem(5, item("X"));
		assertEquals("CBA", slots(page));
		assertEquals(1, page.removeItem(b));
		assertEquals(-1, page.removeItem(b));
		assertNull(page.takeItem(7));
		assertEquals("CA", slots(page));
		page.truncate(4);
		page.setItem(3, b);
		page.setMessed(false);
		assertEquals("CA-B-", slots(page));
		page.applyLayout();
		assertEquals("CAB", slots(page));
		assertTrue(page.isMessed());
	}

	@Test
	public void folderPlacesAppendsAndCompacts() {
		FolderItem folder = new FolderItem(null);
		AppItem a = item("A"), b = item("B"), c = item("C");
		// placeItem adds pages and empty slots up to the slot and shifts an occupied slot along.
		folder.placeItem(1, 2, a);
		folder.placeItem(1, 2, b);
		assertEquals(2, folder.getPageCount());
		assertEquals("--BA", slots(folder.getPage(1)));
		// compactItems drops the empty slots, then the pages left empty.
		folder.compactItems();
		assertEquals(1, folder.getPageCount());
		assertEquals("BA", slots(folder.getPage(0)));
		// addItem appends to the last page, and to a new page once that is full.
		for (int i = 0; i < 7; i++)
			folder.addItem(item("x"));
		folder.addItem(c);
		assertEquals(2, folder.getPageCount());
		assertEquals(0, folder.getPage(1).indexOf(c));
		// A page left without items goes; the page after it moves down and is written again.
		folder.getPage(0).clear();
		folder.getPage(1).setMessed(false);
		folder.compact();
		assertEquals(1, folder.getPageCount());
		assertEquals("C", slots(folder.getPage(0)));
		assertTrue(folder.getPage(0).isMessed());
	}

	@Test
	public void folderGridHitsAndInsertPositions() {
		DeviceProfile p = new DeviceProfile(RuntimeEnvironment.getApplication(), 4, 4);
		GridPageLayout layout = new GridPageLayout(p);
		int y = p.gridTop + p.iconHeight / 2;
		int col1 = p.gridLeft + p.iconWidth + p.columnGap;
		assertEquals(layout.encodeInsertPosition(0, 0), layout.findInsertPosition(0, y));
		assertEquals(layout.encodeInsertPosition(1, 1), layout.findInsertPosition(col1 + p.iconWidth / 2, y));
		assertEquals(layout.encodeInsertPosition(1, 2), layout.findInsertPosition(col1 + p.iconWidth - 2, y));
		assertEquals(-1, layout.findInsertPosition(col1, p.gridTop + p.iconHeight + 1));
		// Right of the last column no slot matches (not the place before its item).
		assertEquals(-1, layout.findInsertPosition(p.panelWidth - 2, y));
		assertEquals(layout.encodeItemHit(4, 0), layout.findItemAt(col1 + 5, p.gridTop + p.cellHeight + p.rowGap + 5, 0));
		assertEquals(-1, layout.findItemAt(col1 - 5, y, 0));
		assertEquals(layout.encodeItemHit(1, 1), layout.findItemAt(col1 - p.badgeOffsetX, p.gridTop - p.badgeOffsetY, 1));
		assertEquals(layout.encodeItemHit(1, 0), layout.findItemAt(col1 + 30, y, 1));
	}

	static String inside(FolderItem folder) {
		Vector v = new Vector();
		folder.collectItems(v);
		StringBuilder s = new StringBuilder();
		for (Object item : v)
			s.append(s.length() == 0 ? "" : " ").append(((AppItem) item).title);
		return s.toString();
	}

	static String slots(Page page) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < page.getCount(); i++)
			s.append(page.getItem(i) == null ? "-" : page.getItem(i).title);
		return s.toString();
	}
}
