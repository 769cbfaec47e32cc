/*
 * These tests cover the launcher's link to a status bar service, which RecordingStatusBar plays;
 * Robolectric hands it out when the launcher binds ACTION to SERVICE. installStatusBar registers
 * it, and until then there is nothing to connect to, as the second test checks before its launch
 * broadcast. The recorder keeps what the launcher registers and attaches, so a test can check the
 * package, the SnapshotService listener and the panel count. A test can also call back into the
 * launcher through requestSnapshot. Answers arrive on Receiver, which fills the answered and
 * snapshot fields, so a test clears answered before each further request. setUp installs Alpha,
 * Beta and the dock apps for every test.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import iandroid.service.StatusBarServiceStub;
import iandroid.statusbar.SnapshotBitmap;
import iandroid.statusbar.SnapshotCallback;
import iandroid.statusbar.SnapshotService;

/**
 * The status bar program (its stand-in) connects, hands over its badge counts, asks for
 * snapshots and goes away again; then one started later. The licence check refuses and
 * launches then request ads.
 */
public class StatusBarAndLicenceTest extends LauncherTestBase {
	static final String ACTION = "iandroid.intent.service.STATUS_BAR";
	/**
	 * installStatusBar gives this component the ACTION filter and ties binds to it to statusBar.
	 */
	static final ComponentName SERVICE = new ComponentName("com.example.statusbar", "iandroid.service.StatusBarService");

	RecordingStatusBar statusBar = new RecordingStatusBar();
	/**
	 * The last answer's bitmap, copied, or null when the launcher answered null.
	 */
	Bitmap snapshot;
	boolean answered;

	@Before
	public void setUp() {
		installApps("Alpha", "Beta");
		installDockApps();
	}

	/**
	 * Connects at start and takes the status bar's counts; DrawSnapshotRequester and SnapshotTask
	 * answer with the frame at the asked scale, or null for no size; DisconnectFilter drops the
	 * remote counts and keeps one the app sent itself.
	 */
	@Test
	public void statusBarConnectsGivesBadgesGetsSnapshotsAndDisconnects() throws RemoteException {
		// Counts are keyed by package/class and set before start(), so the launcher receives them
		// when it connects.
		statusBar.setBadgeCount("com.example.alpha/com.example.alpha.Main", 7);
		statusBar.setBadgeCount("com.example.phone/com.example.phone.Dialer", 5);
		installStatusBar();
		start();
		assertTrue(activity.controller.isStatusBarConnected());
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), statusBar.launcherPackage);
		assertSame(activity.getStatusListener(), statusBar.snapshotService);
		assertEquals(1, statusBar.panels);
		assertEquals(7, find("Alpha").getBadgeCount());
		assertEquals("the launcher keeps the dialer's count", 0, find("Phone").getBadgeCount());

		// Width and height of -1 ask for the whole frame. At scale 0.5 the answer is half the
		// frame's width and half of its height plus the top inset; for example, frame 800×1200
		// with inset 48 gives 400×624.
		statusBar.requestSnapshot(0, 0, -1, -1, 0.5f, new Receiver());
		idle(10);
		assertTrue(answered);
		assertEquals(activity.frame.getWidth() / 2, snapshot.getWidth());
		assertEquals((activity.frame.getHeight() + activity.getTopInset()) / 2, snapshot.getHeight());
		answered = false;
		// A width of 0 yields no bitmap, but the callback still runs, with null.
		statusBar.requestSnapshot(0, 0, 0, 100, 1f, new Receiver());
		idle(10);
		assertTrue(answered);
		assertNull(snapshot);

		// Beta's count is sent by the app itself, so it outlives the disconnect; Alpha's count
		// came from the status bar and falls back to 0.
		sendBadge("com.example.beta", "com.example.beta.Main", 2);
		// Calls onServiceDisconnected on the first connection Robolectric recorded, as if the
		// service had gone away.
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
				.onServiceDisconnected(SERVICE);
		assertFalse(activity.controller.isStatusBarConnected());
		assertEquals(0, find("Alpha").getBadgeCount());
		assertEquals(2, find("Beta").getBadgeCount());
	}

	/**
	 * ScreenStateReceiver: a status bar started later announces itself; its receiver takes
	 * broadcasts from other programs and goes with the activity.
	 */
	@Test
	public void statusBarLaunchedLaterConnects() {
		start();
		assertFalse(activity.controller.isStatusBarConnected());
		installStatusBar();
		// The broadcast reaches the activity's receiver, which then binds the service installed
		// just before.
		Intent launched = new Intent("iandroid.intent.action.STATUS_BAR_LAUNCHED");
		activity.sendBroadcast(launched);
		idle(10);
		assertTrue(activity.controller.isStatusBarConnected());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Every receiver for this action must be registered as exported, so broadcasts from
		// another program reach it.
		for (ShadowApplication.Wrapper receiver : app.getRegisteredReceivers())
			if (receiver.intentFilter.hasAction(launched.getAction()))
				assertTrue((receiver.flags & Context.RECEIVER_EXPORTED) != 0);
		restart();
		// After restart exactly one receiver remains, so the old activity's receiver went with it
		// rather than piling up.
		assertEquals(1, app.getReceiversForIntent(launched).size());
	}

	/** LauncherListener hears the licence stand-in refuse; a launch then asks for an ad, which shows nothing. */
	@Test
	public void refusedLicenceRequestsAdsOnLaunch() {
		start();
		// The LicenseChecker here always refuses, so licenseStatus already holds 2 once start()
		// returns.
		assertEquals(2, activity.licenseStatus);
		activity.controller.launchItem(find("Alpha"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("com.example.alpha.Main", started.getComponent().getClassName());
		// The launch still starts Alpha's activity, and the ad request that follows must raise
		// neither a dialog nor a toast.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getLatestToast());
	}

	/** The stand-in binder as the status bar program's service, resolvable and bindable. */
	private void installStatusBar() {
		// Registering the service and its filter lets an ACTION intent resolve; the last call
		// makes a bind to the explicit intent connect to statusBar.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(SERVICE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(SERVICE,
				new IntentFilter(ACTION));
		Intent intent = new Intent(ACTION).setClassName(SERVICE.getPackageName(), SERVICE.getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				SERVICE, statusBar);
	}

	/** The status bar program's side, which keeps what the launcher told it. */
	static class RecordingStatusBar extends StatusBarServiceStub {
		String launcherPackage;
		SnapshotService snapshotService;
		int panels;

		@Override
		public synchronized int registerPanel(String packageName, String className, boolean show) {
			// panels counts registrations minus releases, so 1 after start means exactly one panel
			// stays registered.
			panels++;
			return super.registerPanel(packageName, className, show);
		}

		@Override
		public synchronized void releasePanel(int panelId) {
			panels--;
		}

		@Override
		public synchronized void registerLauncher(String packageName, String className) {
			launcherPackage = packageName;
		}

		@Override
		public synchronized void attachLauncher(String packageName, String className, long flags,
				int themeMode, SnapshotService listener) {
			// The listener is kept so the test can compare it with activity.getStatusListener().
			snapshotService = listener;
			super.attachLauncher(packageName, className, flags, themeMode, listener);
		}
	}

	/** Keeps a copy: SnapshotTask recycles its bitmap once the callback returns. */
	class Receiver implements SnapshotCallback {
		@Override
		public void onSnapshot(SnapshotBitmap bitmap) {
			answered = true;
			snapshot = bitmap == null ? null : bitmap.getBitmap().copy(Bitmap.Config.RGB_565, false);
		}
	}
}
