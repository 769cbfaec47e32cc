/*
 * Drives LauncherActivity through the touch, key and restart helpers of LauncherTestBase, then
 * reads the outcome back from page titles, page counts and the database. The touch tests cover
 * entering and leaving edit mode, an interrupted drag, drops before, onto and after icons, and
 * page turning at the screen edge. layoutsFindIconsBadgesAndInsertBands instead calls the hit
 * tests of PageMetrics, the dock's PageLayout and GridPageLayout with computed points.
 * controllerPlacesAppendsAndCompactsPages calls HomeScreenController directly, with no touches.
 * Every test starts its own launcher with startWith, so only the base class fields carry over
 * between the steps of one test.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.KeyEvent;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.paging.GridPageLayout;
import com.peldarex.tabletios.paging.PageLayout;
import com.peldarex.tabletios.paging.PageMetrics;
import com.peldarex.tabletios.paging.PageSlots;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Edit mode, and drag and drop, driven by touches and keys sent to LauncherActivity;
 * then the rules a drop rests on.
 */
public class EditModeAndDragTest extends LauncherTestBase {

	@Test
	public void longPressStartsEditModeAndHomeBackOrEmptyTapLeaveIt() {
		startWith("Alpha", "Beta");
		PageSlots page = activity.getPageAt(2);
		int pages = activity.getPageCount();
		// Each pass enters edit mode again and leaves it a different way: way 0 taps an empty
		// slot, way 1 presses home, way 2 sends back.
		for (int way = 0; way < 3; way++) {
			Point a = center(page, 0);
			longPress(a);
			assertTrue(activity.controller.isEditing());
			assertTrue(page.isEditing() && activity.dockBar.isEditing());
			Point p = new Point();
			page.getItemLocation(1, p);
			// The delete badge reaches outside the icon: a point 2 px above and left of item 1's
			// location still counts as on it.
			assertTrue(page.isOnDeleteBadge(p.x - 2, p.y - 2));
			// Edit mode adds one empty page at the end, which is why page pages + 1 exists and
			// holds nothing.
			assertEquals(pages + 1, activity.getPageCount());
			assertEquals(0, activity.getPageAt(pages + 1).getCount());
			// Released where it was picked up, the icon goes back and its menu shows.
			release(a);
			assertEquals("Alpha", page.getItem(0).title);
			// Even a release in the same place marks the page as messed, that is, as having
			// positions to write.
			assertTrue(page.isMessed());
			// The menu dialog opened by the release is dismissed before the next way of leaving is
			// tried.
			ShadowDialog.getLatestDialog().dismiss();

			if (way == 0) {
				// With only two apps on the page, slot 10 is empty.
				Point empty = center(page, 10);
				tap(empty);
			} else if (way == 1) {
				home();
			} else {
				key(KeyEvent.KEYCODE_BACK);
			}
			assertFalse(activity.controller.isEditing());
			assertFalse(page.isEditing());
			// Leaving edit mode removes the extra empty page again.
			assertEquals(pages, activity.getPageCount());
			// TaskQueue has taken the page's positions.
			assertFalse(page.isMessed());
		}
	}

	@Test
	public void homeDuringADragPutsTheIconDownAndTheNextTouchEndsTheDrag() {
		startWith("Alpha", "Beta");
		PageSlots page = activity.getPageAt(2);
		Point a = center(page, 0);
		longPress(a);
		Point b = new Point(a.x + 100, a.y + 100);
		moveTo(a, b);
		// Home in the middle of a drag leaves edit mode, and the order is unchanged because the
		// icon was put back where it started.
		home();
		assertFalse(activity.controller.isEditing());
		assertEquals("Alpha Beta", titles(page));
		// The release that follows only ends the drag; it places nothing and adds no page.
		release(b);
		assertFalse(activity.dragController.isDragging());
		assertEquals("Alpha Beta", titles(page));
		assertEquals(2, activity.getPageCount());
	}

	@Test
	public void draggedIconsStayInTheirNewSlotPageAndDockAfterRestart() {
		startWith("Alpha", "Beta", "Gamma");
		PageSlots page = activity.getPageAt(2);
		// Alpha after Gamma, on the same page.
		drag(page, 0, page, 2, 2);
		// Taking Alpha out of slot 0 moves Gamma to slot 1, so dropping after Gamma's old slot 2
		// puts Alpha last.
		assertEquals("Beta Gamma Alpha", titles(page));
		// Beta into the dock, before Messages.
		drag(page, 0, activity.dockBar, 1, 0);
		assertEquals("Phone Beta Messages Web Music", titles(activity.dockBar));
		// Gamma held at the left edge turns to page 1 and goes after the settings item.
		Point a = center(page, 0);
		longPress(a);
		// The icon is held 5 px from the left edge, and idle lets the page turn run while it stays
		// there.
		moveTo(a, new Point(5, a.y));
		idle(1000);
		assertEquals(1, activity.getCurrentPageIndex());
		// Side 2 means after item 0 of page 1, the settings item.
		Point to = insertPoint(activity.getPageAt(1), 0, 2);
		moveTo(new Point(5, a.y), to);
		release(to);
		assertEquals("Alpha", titles(page));
		// Back leaves edit mode, which clears the messed marks as at the end of the first test,
		// before the restart reads the positions back.
		key(KeyEvent.KEYCODE_BACK);

		restart();
		assertEquals("Phone Beta Messages Web Music", titles(activity.dockBar));
		assertEquals(activity.getString(com.iophpe.launchios.R.string.launcher_settings) + " Gamma",
				titles(activity.getPageAt(1)));
		assertEquals("Alpha", titles(activity.getPageAt(2)));
	}

	@Test
	public void dropGoesBeforeOrAfterAnIconAndAFullPageSendsItOn() {
		// Sixteen names, AppA to AppP, fill page 2 completely, as the next assertion checks.
		String[] names = new String[16];
		for (int i = 0; i < names.length; i++)
			names[i] = "App" + (char) ('A' + i);
		startWith(names);
		PageSlots full = activity.getPageAt(2);
		assertEquals(16, full.getCount());
		// Side 0 drops AppC before AppA.
		drag(full, 2, full, 0, 0);
		// Four names of four letters plus three spaces make the 19 characters compared here.
		assertEquals("AppC AppA AppB AppD", titles(full).substring(0, 19));
		// Side 2 drops AppA after AppD, which sits in slot 3 once AppA has left slot 0.
		drag(full, 0, full, 3, 2);
		assertEquals("AppA AppB AppD AppC", titles(full).substring(0, 19));
		// Released over the labels, where no slot is, it goes to the end of the page.
		Point a = center(full, 0);
		longPress(a);
		// Half the icon height plus 8 px below the icon's center lands on its label.
		Point label = new Point(a.x + 30, a.y + activity.profile.iconHeight / 2 + 8);
		moveTo(a, label);
		release(label);
		assertEquals("AppB AppD AppC", titles(full).substring(0, 14));
		// Index 15 is the last of the page's 16 slots.
		assertEquals(15, full.indexOf(find("AppA")));
		// The full page takes no item from the dock; the first page with room does.
		drag(activity.dockBar, 3, full, 1, 0);
		assertEquals(16, full.getCount());
		assertEquals("Phone Messages Web", titles(activity.dockBar));
		// Music, the dock's item 3, ends on page 1, the first page with a free slot.
		assertSame(activity.getPageAt(1), pageOf(find("Music")));
	}

	/** The hit tests a drop rests on: the workspace grid, the dock's row and the open folder's grid. */
	@Test
	public void layoutsFindIconsBadgesAndInsertBands() {
		startWith();
		// A separate profile lets the grid be measured without the activity's views.
		DeviceProfile p = new DeviceProfile(RuntimeEnvironment.getApplication(), 4, 4);
		PageMetrics grid = new PageMetrics(p);
		// Column pitch: one icon width plus the gap to the next column; rowStride is the same for
		// rows.
		int stride = p.iconWidth + p.pageColumnGap;
		int rowStride = p.cellHeight + p.pageRowGap;
		// Icon 6 is row 1, column 2.
		int left = p.pageLeft + 2 * stride;
		int top = p.pageTop + rowStride;
		assertEquals(grid.encodeItemHit(6, 0), grid.findItemAt(left + 10, top + 10, 0));
		// Four px left of the icon lies in the column gap, where no icon is hit.
		assertEquals("between icons", -1, grid.findItemAt(left - 4, top + 10, 0));
		assertEquals("under the icon, on its label", -1, grid.findItemAt(left + 10, top + p.iconHeight + 4, 0));
		// A point just inside row 4, below the grid's last row, hits no icon.
		assertEquals(-1, grid.findItemAt(left + 10, p.pageTop + 4 * rowStride + 2, 0));
		// The third argument lets badge hits count: this point above and left of the icon is badge
		// side 1 of icon 6 with 1, and nothing with 0.
		assertEquals(grid.encodeItemHit(6, 1), grid.findItemAt(left - p.badgeOffsetX + 2, top - p.badgeOffsetY + 2, 1));
		assertEquals(-1, grid.findItemAt(left - p.badgeOffsetX + 2, top - p.badgeOffsetY + 2, 0));
		// Insert side follows x inside the icon: 2 px in gives side 0 (before), the middle gives
		// side 1 (onto), 4 px past the right edge gives side 2 (after).
		assertEquals(grid.encodeInsertPosition(6, 0), grid.findInsertPosition(left + 2, top + 10));
		assertEquals(grid.encodeInsertPosition(6, 1), grid.findInsertPosition(left + p.iconWidth / 2, top + 10));
		assertEquals(grid.encodeInsertPosition(6, 2), grid.findInsertPosition(left + p.iconWidth + 4, top + 10));
		// This x is one pixel past the middle of the gap after icon 6, so it already belongs to
		// the before band of icon 7.
		assertEquals(grid.encodeInsertPosition(7, 0), grid.findInsertPosition(left + stride - p.pageColumnGap / 2 + 1, top + 10));
		assertEquals(-1, grid.findInsertPosition(left + 10, top + p.iconHeight + 4));

		DockBar dock = activity.dockBar;
		PageLayout row = dock.getPageLayout();
		int y = dock.getBottom() - 1;
		// Along the dock's bottom row every x maps to some band; the row has no gaps.
		for (int x = 0; x < dock.getWidth(); x++)
			assertNotEquals("the dock's insert bands cover x = " + x, -1, row.findInsertPosition(x, y));
		Point at = new Point();
		dock.getItemLocation(0, at);
		assertEquals(row.encodeInsertPosition(0, 0), row.findInsertPosition(at.x + 2, y));
		assertEquals(row.encodeInsertPosition(0, 1), row.findInsertPosition(at.x + activity.profile.iconWidth / 2, y));
		dock.getItemLocation(3, at);
		// Two px inside the right edge of dock item 3 is its after band.
		assertEquals(row.encodeInsertPosition(3, 2), row.findInsertPosition(at.x + activity.profile.iconWidth - 2, y));
		assertEquals(row.encodeItemHit(3, 0), row.findItemAt(at.x + 30, at.y + 30, 0));
		// As on the grid, the badge hit above and left of the item only counts when badges are
		// asked for.
		assertEquals(row.encodeItemHit(3, 1), row.findItemAt(at.x - 2, at.y - 2, 1));
		assertEquals(-1, row.findItemAt(at.x - 2, at.y - 2, 0));

		GridPageLayout folder = new GridPageLayout(p);
		y = p.gridTop + p.iconHeight / 2;
		int column1 = p.gridLeft + p.iconWidth + p.columnGap;
		// The left margin, x = 0, belongs to the before band of slot 0.
		assertEquals(folder.encodeInsertPosition(0, 0), folder.findInsertPosition(0, y));
		assertEquals(folder.encodeInsertPosition(1, 1), folder.findInsertPosition(column1 + p.iconWidth / 2, y));
		assertEquals(folder.encodeInsertPosition(1, 2), folder.findInsertPosition(column1 + p.iconWidth - 2, y));
		assertEquals(-1, folder.findInsertPosition(column1, p.gridTop + p.iconHeight + 1));
		// Right of the last column no slot matches (not the place before its item).
		assertEquals(-1, folder.findInsertPosition(p.panelWidth - 2, y));
		// Index 4 is row 1, column 1, so the folder grid rows hold three icons.
		assertEquals(folder.encodeItemHit(4, 0), folder.findItemAt(column1 + 5, p.gridTop + p.cellHeight + p.rowGap + 5, 0));
		assertEquals(-1, folder.findItemAt(column1 - 5, y, 0));
		assertEquals(folder.encodeItemHit(1, 1), folder.findItemAt(column1 - p.badgeOffsetX, p.gridTop - p.badgeOffsetY, 1));
		// With badges asked for, a point inside the icon still reports side 0.
		assertEquals(folder.encodeItemHit(1, 0), folder.findItemAt(column1 + 30, y, 1));
	}

	@Test
	public void controllerPlacesAppendsAndCompactsPages() {
		startWith("Alpha", "Beta");
		HomeScreenController model = activity.controller;
		PageSlots page = activity.getPageAt(2);
		// placeItemAt fills an empty slot in place, shifts an occupied one, and sends an index
		// past the page's capacity to the end of the next page.
		model.placeItemAt(2, 4, item("X"));
		// Y into occupied slot 1 pushes every later slot one along, so Beta moves to 2 and X from
		// 4 to 5.
		model.placeItemAt(2, 1, item("Y"));
		assertEquals("Alpha Y Beta - - X", titles(page));
		// An index of pageCapacity is past the last slot, so Z starts a new page 3, which
		// placeItemAt returns.
		Page next = model.placeItemAt(2, DeviceProfile.pageCapacity, item("Z"));
		assertSame(activity.getPageAt(3), next);
		assertEquals("Z", titles(next));

		// addItemAtEnd tries the current page first and stores where the item went.
		AppItem added = item("Delta");
		added.setComponent("com.example.delta", "com.example.delta.Main");
		model.addItemAtEnd(added);
		// Slot 6 follows X in slot 5; packShorts(2, 6) stores page 2, slot 6.
		assertEquals(6, page.indexOf(added));
		assertEquals(AppDatabase.packShorts(2, 6), activity.database.getPlacement(added).location);

		// An emptied page goes; the pages after it move down and are written again.
		model.placeItemAt(5, 0, item("W"));
		assertEquals(5, activity.getPageCount());
		next.takeItem(0);
		// The messed marks are cleared so that only marks set by compactPages show afterwards.
		for (int i = 1; i <= 5; i++)
			activity.getPageAt(i).setMessed(false);
		model.compactPages();
		// Pages 3 and 4, both empty, go; W's page moves from 5 to 3 and is marked for writing,
		// while page 2 keeps its clear mark.
		assertEquals(3, activity.getPageCount());
		assertEquals("W", titles(activity.getPageAt(3)));
		assertFalse(activity.getPageAt(2).isMessed());
		assertTrue(activity.getPageAt(3).isMessed());
		assertEquals(3, activity.pageIndicator.getPageCount());
	}
}
