package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageLayout;
import com.peldarex.tabletios.paging.PageMetrics;
import com.peldarex.tabletios.paging.PageScrollView;
import com.peldarex.tabletios.paging.PageSlots;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * Jobs 1, 2, 3 and 16 as a user runs them: second start, launching by a tap, swiping between
 * pages, turning the tablet, and icons released off screen and on pause.
 */
public class LaunchAndPagingTest extends LauncherTestBase {

	/** Installs the dock apps, a typed mail app (first page) and count ordinary apps. */
	private void installApps(int count) {
		installDockApps();
		install("com.example.mail", "com.example.mail.Compose", "Mail", filter(Intent.ACTION_SENDTO, "mailto"));
		for (int i = 0; i < count; i++)
			install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
	}

	/** Each page's (and the dock's, first) titles, one line per page. */
	private String layout() {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i <= activity.getPageCount(); i++) {
			PageSlots page = i == 0 ? activity.dockBar : activity.getPageAt(i);
			for (int j = 0; j < page.getCount(); j++) {
				AppItem item = page.getItem(j);
				out.append(item == null ? "-" : item.title).append(item instanceof FolderItem ? "(folder)" : "").append(',');
			}
			out.append('\n');
		}
		return out.toString();
	}

	private static MotionEvent event(long down, long time, int action, float x, float y) {
		return MotionEvent.obtain(down, time, action, x, y, 0);
	}

	/** A tap at view point x, y, sent to the activity in window coordinates. */
	private void tap(View view, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y));
		activity.dispatchTouchEvent(event(down, down + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y));
		idle(10);
	}

	private void tapItem(PageSlots page, AppItem item) {
		Point p = new Point();
		page.getItemLocation(page.indexOf(item), p);
		tap(page, p.x + activity.settings.iconWidth / 2, p.y + activity.settings.iconHeight / 2);
	}

	/**
	 * Drags the finger across the pages from fromX to toX; a held finger makes no fling. The page
	 * follows from the first move, a sixth of the way.
	 */
	private void drag(int fromX, int toX, boolean hold) {
		int y = 300;
		long down = SystemClock.uptimeMillis();
		long t = down;
		activity.dispatchTouchEvent(event(down, t, MotionEvent.ACTION_DOWN, fromX, y));
		for (int i = 1; i <= 6; i++)
			activity.dispatchTouchEvent(event(down, t += 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 6, y));
		if (hold)
			activity.dispatchTouchEvent(event(down, t += 200, MotionEvent.ACTION_MOVE, toX, y));
		activity.dispatchTouchEvent(event(down, t += hold ? 200 : 10, MotionEvent.ACTION_UP, toX, y));
		idle(600);
	}

	@Test
	public void secondStartShowsSameAppsInSamePlaces() {
		installApps(3);
		AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
		FolderItem folder = db.createFolder(null, "Games");
		db.setItemLocation(folder, AppDatabase.packShorts(2, 6));
		db.setAppFolder("com.example.app1", "com.example.app1.Main", folder.id, AppDatabase.packShorts(0, 0));
		start();
		String first = layout();
		restart();
		assertEquals(first, layout());
		assertTrue(find("App 1") != null && find("Games") instanceof FolderItem);
	}

	@Test
	public void tapLaunchesAppOnPageAndInDockAndToastsWhenItCannotRun() {
		installApps(1);
		start();
		PageSlots first = activity.getPageAt(1);
		tapItem(first, find("Mail"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.mail.Compose", started.getComponent().getClassName());

		// Back from the app the springboard zooms in; its animation ends in a frame, not drawn here.
		controller.pause().stop().restart().start().resume();
		assertEquals(2, activity.screenState);
		activity.resumeAnimation.onAnimationEnd(activity.springboardContainer.getAnimation());
		idle(50);
		tapItem(activity.dockBar, activity.dockBar.getItem(0));
		assertEquals("com.example.phone.Dialer", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.mail");
		tapItem(first, find("Mail"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(com.iophpe.launchios.R.string.message_cannot_run), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipeMovesOnePageIndicatorFollowsAndTurningKeepsPage() {
		installApps(2);
		start();
		int w = activity.pageWidth;
		assertEquals(w, activity.getScrollX());
		drag(950, 200, true);
		assertEquals(2 * w, activity.getScrollX());
		assertEquals(1, activity.pageIndicator.getCurrentPage());
		AppItem item = find("App 0");
		ItemRenderer renderer = activity.getModel().getPrimaryScroller();
		assertEquals(activity.settings.cellWidth, renderer.getCachedBitmap(item, true).getWidth());

		RuntimeEnvironment.setQualifiers("w768dp-h1024dp-port-mdpi");
		// The window takes the new display size; ScrollToPageRunnable waits for that shape.
		((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
		idle(50);
		assertTrue(activity.frame.getHeight() > activity.frame.getWidth());
		activity.onConfigurationChanged(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		idle(100);
		assertEquals(768, activity.pageWidth);
		assertEquals(2 * 768, activity.getScrollX());
		assertEquals(2, activity.getCurrentPageIndex());
		assertEquals(1, activity.pageIndicator.getCurrentPage());
		assertEquals("cells are drawn again at the new size", activity.settings.cellWidth, renderer.getCachedBitmap(item, true).getWidth());
	}

	@Test
	public void releaseSettlesByHalfPageAndFlingTurnsPage() {
		installApps(2);
		start();
		int w = activity.pageWidth;
		drag(900, 900 - w / 3, true);
		assertEquals("less than half a page goes back", w, activity.getScrollX());
		drag(300, 900, true);
		assertEquals("pulled into the head settles on the first page", w, activity.getScrollX());
		drag(700, 500, false);
		assertEquals("a quick short swipe flings to the next page", 2 * w, activity.getScrollX());
		drag(900, 100, true);
		assertEquals("past the last page goes back to it", 2 * w, activity.getScrollX());
		drag(200, 800, false);
		assertEquals(w, activity.getScrollX());
		assertEquals(0, activity.pageIndicator.getCurrentPage());
	}

	@Test
	public void draggingPastFirstPageSlowsWithoutJumpingBack() {
		installApps(2);
		start();
		int w = activity.pageWidth;
		activity.scrollContainer.scrollTo(2 * w, 0);
		long down = SystemClock.uptimeMillis();
		long t = down;
		activity.dispatchTouchEvent(event(down, t, MotionEvent.ACTION_DOWN, 20, 300));
		int last = activity.getScrollX();
		for (int x = 40; x <= 20 + w * 3 / 2; x += 40) {
			activity.dispatchTouchEvent(event(down, t += 10, MotionEvent.ACTION_MOVE, x, 300));
			assertTrue("scrollX " + activity.getScrollX() + " after " + last, activity.getScrollX() <= last);
			last = activity.getScrollX();
		}
		assertTrue(last > w * 3 / 4 && last < w);
		activity.dispatchTouchEvent(event(down, t += 300, MotionEvent.ACTION_UP, 20 + w * 3 / 2, 300));
		idle(600);
		assertEquals(w, activity.getScrollX());
		assertEquals(0, activity.pageIndicator.getCurrentPage());
	}

	@Test
	public void snapToPageKeepsCurrentPageWithinContent() {
		installApps(2);
		start();
		PageScrollView view = activity.scrollContainer;
		int w = activity.pageWidth;
		view.scrollTo(w + w * 3 / 4, 0);
		view.snapToPage();
		assertEquals(w, view.getScrollX());
		view.scrollTo(w / 2, 0);
		view.snapToPage();
		assertEquals(w, view.getScrollX());
		view.scrollTo(3 * w, 0);
		view.snapToPage();
		assertEquals(2 * w, view.getScrollX());
	}

	@Test
	public void iconsOffScreenAndOnPauseAreReleased() {
		installApps(2);
		start();
		AppItem mail = find("Mail");
		AppItem other = find("App 0");
		AppItem phone = activity.dockBar.getItem(0);
		assertNotNull(other.getIcon());
		activity.memoryManager.run();
		assertNotNull(mail.getIcon());
		assertNull("page 2 is off screen", other.getIcon());

		activity.scrollContainer.scrollTo(2 * activity.pageWidth, 0);
		activity.getPageAt(2).onShow();
		activity.memoryManager.run();
		assertNull(mail.getIcon());
		assertNotNull(other.getIcon());

		controller.pause();
		assertNull(other.getIcon());
		assertNull(phone.getIcon());
		controller.resume();
		idle(100);
		assertNotNull(other.getIcon());
		assertNotNull(phone.getIcon());
	}

	@Test
	public void iconsOfOpenFolderPagesOffScreenAreReleased() {
		installApps(10);
		AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
		FolderItem box = db.createFolder(null, "Box");
		db.setItemLocation(box, AppDatabase.packShorts(1, 2));
		for (int i = 0; i < 10; i++)
			db.setAppFolder("com.example.app" + i, "com.example.app" + i + ".Main", box.id, AppDatabase.packShorts(i / 9, i % 9));
		start();
		tapItem(activity.getPageAt(1), find("Box"));
		activity.folderAnimation.end(true);
		idle(50);
		assertEquals(2, activity.folderController.getPageCount());
		activity.folderController.getPage(1).onShow();
		assertNotNull(find("App 9").getIcon());
		activity.memoryManager.run();
		assertNull(find("App 9").getIcon());
		assertNotNull(find("App 0").getIcon());
	}

	@Test
	public void pageGridHitsIconsBadgesAndInsertSlots() {
		DeviceProfile p = new DeviceProfile(RuntimeEnvironment.getApplication(), 4, 4);
		PageMetrics grid = new PageMetrics(p);
		int stride = p.iconWidth + p.pageColumnGap;
		int rowStride = p.cellHeight + p.pageRowGap;
		// Icon 6 is row 1, column 2.
		int left = p.pageLeft + 2 * stride;
		int top = p.pageTop + rowStride;
		assertEquals(6, PageLayout.decodeIndex(grid.findItemAt(left + 10, top + 10, 0)));
		assertEquals(0, PageLayout.decodePart(grid.findItemAt(left + 10, top + 10, 0)));
		assertEquals("between icons", -1, grid.findItemAt(left - 4, top + 10, 0));
		assertEquals("under the icon, on its label", -1, grid.findItemAt(left + 10, top + p.iconHeight + 4, 0));
		assertEquals(-1, grid.findItemAt(left + 10, p.pageTop + 4 * rowStride + 2, 0));
		int badge = grid.findItemAt(left - p.badgeOffsetX + 2, top - p.badgeOffsetY + 2, 1);
		assertEquals(6, PageLayout.decodeIndex(badge));
		assertEquals(1, PageLayout.decodePart(badge));
		assertEquals(-1, grid.findItemAt(left - p.badgeOffsetX + 2, top - p.badgeOffsetY + 2, 0));

		assertEquals(grid.encodeInsertPosition(6, 0), grid.findInsertPosition(left + 2, top + 10));
		assertEquals(grid.encodeInsertPosition(6, 1), grid.findInsertPosition(left + p.iconWidth / 2, top + 10));
		assertEquals(grid.encodeInsertPosition(6, 2), grid.findInsertPosition(left + p.iconWidth + 4, top + 10));
		assertEquals(grid.encodeInsertPosition(7, 0), grid.findInsertPosition(left + stride - p.pageColumnGap / 2 + 1, top + 10));
		assertEquals(-1, grid.findInsertPosition(left + 10, top + p.iconHeight + 4));
	}
}
