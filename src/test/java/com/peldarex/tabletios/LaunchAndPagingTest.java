/*
 * Robolectric tests that drive LauncherActivity as a user would, using the start, touch, tap and
 * idle helpers of LauncherTestBase. Each test installs apps in the shadow package manager before
 * start, because start reads the installed apps while it binds the pages. Touches go in as window
 * coordinates, and the main looper clock is then moved on with idle so that scrolling and
 * animations settle before the asserts. A page is pageWidth wide: a scrollX of w shows page 1
 * (indicator 0), and 2w shows page 2 (indicator 1).
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * As a user runs them: launching by a tap, swiping between pages, turning the
 * tablet, and icons released off screen and on pause; then the rules of paging.
 */
public class LaunchAndPagingTest extends LauncherTestBase {

	/** Installs the dock apps, a typed mail app (first page) and count ordinary apps. */
	private void installMailAndApps(int count) {
		installDockApps();
		install("com.example.mail", "com.example.mail.Compose", "Mail", filter(Intent.ACTION_SENDTO, "mailto"));
		installNumberedApps(count);
	}

	/**
	 * Swipes the finger across the pages from fromX to toX; a held finger makes no fling. The page
	 * follows from the first move, a sixth of the way.
	 */
	private void swipe(int fromX, int toX, boolean hold) {
		// The finger moves in six equal steps 10 ms apart; swipe(950, 200) moves it by -125 each
		// step, through 825, 700, 575, 450, 325 and 200. With hold, a 200 ms pause and a final
		// move at toX bring the speed near zero, so the release settles the page instead of
		// flinging it. Without hold, the finger lifts 10 ms after the last step and the release is
		// quick enough to fling. The closing idle(600) lets the settle animation end before the
		// caller asserts.
		touch(MotionEvent.ACTION_DOWN, fromX, 300);
		for (int i = 1; i <= 6; i++) {
			idle(10);
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 6, 300);
		}
		if (hold) {
			idle(200);
			touch(MotionEvent.ACTION_MOVE, toX, 300);
		}
		idle(hold ? 200 : 10);
		touch(MotionEvent.ACTION_UP, toX, 300);
		idle(600);
	}

	@Test
	public void tapLaunchesAppOnPageAndInDockAndToastsWhenItCannotRun() {
		installMailAndApps(1);
		start();
		tap(find("Mail"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.mail.Compose", started.getComponent().getClassName());

		// Back from the app the springboard zooms in; its animation ends in a frame, not drawn here.
		controller.pause().stop().restart().start().resume();
		assertEquals(2, activity.screenState);
		// The zoom-in animation is ended by hand, and the dock becomes tappable only after that.
		activity.resumeAnimation.onAnimationEnd(activity.springboardContainer.getAnimation());
		idle(50);
		// Dock slot 0 is Phone because installDockApps installs the dialer first.
		tap(activity.dockBar.getItem(0));
		assertEquals("com.example.phone.Dialer", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// With checkActivities on, starting an intent that no installed activity resolves throws,
		// so the removed Mail app cannot start and a message_cannot_run toast is expected.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.mail");
		tap(find("Mail"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(com.iophpe.launchios.R.string.message_cannot_run), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipeMovesOnePageIndicatorFollowsAndTurningKeepsPage() {
		installMailAndApps(2);
		start();
		int w = activity.pageWidth;
		assertEquals(w, activity.getScrollX());
		swipe(950, 200, true);
		assertEquals(2 * w, activity.getScrollX());
		assertEquals(1, activity.pageIndicator.getCurrentPage());
		AppItem item = find("App 0");
		// The renderer is fetched once, before the turn, so the last assert checks that this same
		// renderer cached the cell again at the new cellWidth.
		ItemRenderer renderer = activity.getModel().getPrimaryRenderer();
		assertEquals(activity.profile.cellWidth, renderer.getCachedBitmap(item, true).getWidth());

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
		assertEquals("cells are drawn again at the new size", activity.profile.cellWidth, renderer.getCachedBitmap(item, true).getWidth());
	}

	@Test
	public void releaseSettlesByHalfPageAndFlingTurnsPage() {
		installMailAndApps(2);
		start();
		int w = activity.pageWidth;
		// The finger moves w/3, less than half a page, and is held, so the page settles back on
		// page 1.
		swipe(900, 900 - w / 3, true);
		assertEquals("less than half a page goes back", w, activity.getScrollX());
		swipe(700, 500, false);
		assertEquals("a quick short swipe flings to the next page", 2 * w, activity.getScrollX());
		// Page 2 is the last page here, so a held swipe past it ends on page 2 again.
		swipe(900, 100, true);
		assertEquals("past the last page goes back to it", 2 * w, activity.getScrollX());
		swipe(200, 800, false);
		assertEquals(w, activity.getScrollX());
		assertEquals(0, activity.pageIndicator.getCurrentPage());
	}

	@Test
	public void draggingPastFirstPageSlowsWithoutJumpingBack() {
		installMailAndApps(2);
		start();
		int w = activity.pageWidth;
		// The drag starts from page 2, one page beyond the first, so the finger first travels a
		// full page and then half a page more past page 1.
		activity.scrollContainer.scrollTo(2 * w, 0);
		touch(MotionEvent.ACTION_DOWN, 20, 300);
		int last = activity.getScrollX();
		for (int x = 40; x <= 20 + w * 3 / 2; x += 40) {
			idle(10);
			touch(MotionEvent.ACTION_MOVE, x, 300);
			// Moving the finger right must never raise scrollX; a jump back would show as a larger
			// value than at the previous step.
			assertTrue("scrollX " + activity.getScrollX() + " after " + last, activity.getScrollX() <= last);
			last = activity.getScrollX();
		}
		// After half a page of finger travel past page 1, the overscroll stays under a quarter
		// page, so the drag past the first page is slowed.
		assertTrue(last > w * 3 / 4 && last < w);
		// The 300 ms hold removes the speed of the drag, so the release settles instead of
		// flinging.
		idle(300);
		touch(MotionEvent.ACTION_UP, 20 + w * 3 / 2, 300);
		idle(600);
		assertEquals(w, activity.getScrollX());
		assertEquals(0, activity.pageIndicator.getCurrentPage());
	}

	@Test
	public void snapToPageKeepsCurrentPageWithinContent() {
		installMailAndApps(2);
		start();
		PageScrollView view = activity.scrollContainer;
		int w = activity.pageWidth;
		// scrollTo only moves the view. At 1.75w the snap ends on w, not on the nearer 2w. A
		// scroll below the first page snaps up to w, and one beyond the last snaps back to 2w.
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
		installMailAndApps(2);
		start();
		AppItem mail = find("Mail");
		AppItem other = find("App 0");
		AppItem phone = activity.dockBar.getItem(0);
		assertNotNull(other.getIcon());
		// memoryManager releases the icons of pages that are off screen. Mail is on page 1, which
		// is shown, and App 0 is on page 2, which is not.
		activity.memoryManager.run();
		assertNotNull(mail.getIcon());
		assertNull("page 2 is off screen", other.getIcon());

		activity.scrollContainer.scrollTo(2 * activity.pageWidth, 0);
		// onShow loads page 2's icons before the scroll is checked by memoryManager, which then
		// releases page 1's.
		activity.getPageAt(2).onShow();
		activity.memoryManager.run();
		assertNull(mail.getIcon());
		assertNotNull(other.getIcon());

		// A pause releases every icon, dock included, and the resume with idle loads them again.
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
		installMailAndApps(10);
		AppDatabase db = database();
		FolderItem box = db.createFolder(null, "Box");
		// The folder sits on page 1 in slot 2.
		db.setItemLocation(box, AppDatabase.packShorts(1, 2));
		for (int i = 0; i < 10; i++)
			db.setAppFolder("com.example.app" + i, "com.example.app" + i + ".Main", box.id, AppDatabase.packShorts(i / 9, i % 9));
		start();
		tap(find("Box"));
		// Ending the open animation at once lets the folder's pages be reached without drawing
		// frames.
		activity.folderAnimation.end(true);
		idle(50);
		assertEquals(2, activity.folderController.getPageCount());
		// Showing folder page 1 loads App 9's icon, so the later null proves memoryManager
		// released it while App 0, on folder page 0, kept its icon.
		activity.folderController.getPage(1).onShow();
		assertNotNull(find("App 9").getIcon());
		activity.memoryManager.run();
		assertNull(find("App 9").getIcon());
		assertNotNull(find("App 0").getIcon());
	}
}
