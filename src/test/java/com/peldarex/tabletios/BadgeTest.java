/*
 * Tests that badge counts from broadcasts, the call log and the SMS provider end up on the
 * matching launcher icons and are drawn there. setUp installs apps and registers fake content
 * providers before starting the activity. The tests then feed in counts and check them both
 * through getBadgeCount and by rendering the page and scanning it for red pixels. The helpers wait
 * with idle so that posted work and delays have passed before anything is asserted.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.CallLog;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.paging.PageSlots;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Counts from broadcasts, the call log, the SMS inbox and the counter reach the right icon
 * and are drawn on it; then the rules the badge sources follow.
 */
public class BadgeTest extends LauncherTestBase {
	/**
	 * Fake call log and SMS providers; the test sets rows to the count it then expects on the
	 * icon.
	 */
	RowsProvider calls;
	RowsProvider sms;

	@Before
	public void setUp() {
		installApps("Alpha", "Beta");
		installDockApps();
		// Registered before start so the launcher's queries reach these fakes from the outset.
		calls = Robolectric.setupContentProvider(RowsProvider.class, CallLog.AUTHORITY);
		sms = Robolectric.setupContentProvider(RowsProvider.class, "sms");
		start();
	}

	/**
	 * Counts from the badge broadcast, the notification broadcast, the call log and the SMS inbox
	 * (LauncherContentObserver, the ObservableCounter and ItemRefreshListener) are drawn on their icons.
	 */
	@Test
	public void countsFromEachSourceReachTheirIcon() {
		assertFalse(badgeShown(find("Alpha")));
		sendBadge("com.example.alpha", "com.example.alpha.Main", 3);
		assertEquals(3, find("Alpha").getBadgeCount());
		assertTrue(badgeShown(find("Alpha")));
		assertEquals(0, find("Beta").getBadgeCount());
		sendNotification("com.example.beta", "com.example.beta.Main", 5);
		assertEquals(5, find("Beta").getBadgeCount());
		assertTrue(badgeShown(find("Beta")));

		calls.rows = 2;
		activity.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		// At 100 ms the count is not yet applied, but by 600 ms in total it is, so the delay lies
		// between the two.
		idle(100);
		assertEquals("the count waits for the swap delay", 0, find("Phone").getBadgeCount());
		idle(500);
		assertEquals(2, find("Phone").getBadgeCount());
		assertTrue(badgeShown(find("Phone")));

		sms.rows = 4;
		activity.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		// The SMS count needs only 50 ms, with no such delay.
		idle(50);
		assertEquals(4, find("Messages").getBadgeCount());
		assertTrue(badgeShown(find("Messages")));
	}

	/** BadgeCountUpdater: a notification count is kept, its own count and a zero are replaced. */
	@Test
	public void badgeBroadcastGivesWayToNotificationCount() {
		// Trace: notification 4 then badge 9 keeps 4; notification 0 then badge 2 gives 2; a
		// second badge of 6 replaces the badge's own 2.
		sendNotification("com.example.alpha", "com.example.alpha.Main", 4);
		sendBadge("com.example.alpha", "com.example.alpha.Main", 9);
		assertEquals(4, find("Alpha").getBadgeCount());
		sendNotification("com.example.alpha", "com.example.alpha.Main", 0);
		sendBadge("com.example.alpha", "com.example.alpha.Main", 2);
		assertEquals(2, find("Alpha").getBadgeCount());
		sendBadge("com.example.alpha", "com.example.alpha.Main", 6);
		assertEquals(6, find("Alpha").getBadgeCount());
		// A broadcast without the package name matches nothing.
		sendNotification(null, "com.example.alpha.Main", 3);
		assertEquals(6, find("Alpha").getBadgeCount());
	}

	/**
	 * The launcher's own counts (missed calls on the dialer, unread SMS on the messages app) are
	 * not overwritten by broadcasts; other typed apps (the browser) take them.
	 */
	@Test
	public void broadcastsLeaveLauncherCountsAlone() {
		missedCalls(1);
		sendBadge("com.example.phone", "com.example.phone.Dialer", 8);
		sendNotification("com.example.sms", "com.example.sms.Inbox", 8);
		assertEquals(1, find("Phone").getBadgeCount());
		// sms.rows was never set here, so Messages stays at zero and the broadcast's 8 does not
		// replace it.
		assertEquals(0, find("Messages").getBadgeCount());
		sendBadge("com.example.web", "com.example.web.Browser", 8);
		assertEquals(8, find("Web").getBadgeCount());
	}

	/** PositionRemapFilter: the item that takes over type 1 takes its badge; the old one drops it. */
	@Test
	public void movedTypeTakesItsBadgeAlong() {
		missedCalls(3);
		// Giving Alpha type 1 takes the type away from Phone, which falls to type 0.
		activity.controller.assignAppType(find("Alpha"), 1);
		assertEquals(1, find("Alpha").type);
		assertEquals(3, find("Alpha").getBadgeCount());
		assertEquals(0, find("Phone").type);
		assertEquals(0, find("Phone").getBadgeCount());
		assertTrue(badgeShown(find("Alpha")));
	}

	/** The count of a type is found on the item being dragged too (PositionRemapFilter's lookup). */
	@Test
	public void countOfATypeIsFoundOnTheDraggedItem() {
		missedCalls(3);
		Point a = center(find("Phone"));
		longPress(a);
		// Moving 200 pixels up after the long press starts a drag of Phone, and the type's count
		// is still found while the item is off its page.
		Point b = new Point(a.x, a.y - 200);
		moveTo(a, b);
		assertEquals("Phone", activity.dragController.getDragItem().title);
		assertEquals(3, activity.controller.getTypeBadgeCount(1));
		release(b);
	}

	/** The call log holds count missed calls; PageIndexObserver's count is on the dialer after the swap delay. */
	private void missedCalls(int count) {
		calls.rows = count;
		activity.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		// 600 ms is past the delay measured in the first test.
		idle(600);
	}

	private void sendNotification(String pkg, String cls, int count) {
		Intent intent = new Intent(LauncherActivity.ACTION_NOTIFICATION_COUNT);
		intent.putExtra("package", pkg);
		intent.putExtra("activity", cls);
		intent.putExtra("notificationCount", count);
		activity.sendBroadcast(intent);
		// A short idle lets the broadcast reach its receiver before the caller asserts.
		idle(10);
	}

	/** Draws the page that holds item and looks for the red badge over the icon's top right corner. */
	private boolean badgeShown(AppItem item) {
		PageSlots page = pageOf(item);
		Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(bitmap));
		Point p = new Point();
		page.getItemLocation(page.indexOf(item), p);
		DeviceProfile d = activity.profile;
		// The badge's right edge is the icon's right edge moved right by badgeOffsetX, and its top
		// sits badgeOffsetY above the icon.
		int left = p.x + d.iconWidth + d.badgeOffsetX - d.badgeWidth;
		int top = p.y - d.badgeOffsetY;
		// The bounds are clipped to the bitmap, so a badge poking out of the page is searched only
		// where it was drawn.
		for (int x = Math.max(0, left); x < Math.min(bitmap.getWidth(), left + d.badgeWidth); x++)
			for (int y = Math.max(0, top); y < Math.min(bitmap.getHeight(), top + d.badgeHeight); y++) {
				int c = bitmap.getPixel(x, y);
				// Any strongly red pixel counts, so anti-aliased edges need not match exactly.
				if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60)
					return true;
			}
		return false;
	}
}
