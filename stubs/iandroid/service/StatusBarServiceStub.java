// Stands in for the binder of the separate status bar program (a host): an in-process stand-in
// that keeps the badge counts a status bar program would set and the launcher's snapshot service.
package iandroid.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import iandroid.statusbar.RemoteStatusBar;
import iandroid.statusbar.SnapshotCallback;
import iandroid.statusbar.SnapshotService;

import java.util.HashMap;
import java.util.Map;

public class StatusBarServiceStub extends Binder implements RemoteStatusBar {
	private final Map badgeCounts = new HashMap();
	private int lastClientId;
	private int lastPanelId;
	private SnapshotService snapshotService;

	/** The binder itself when it is a status bar, else null. */
	public static RemoteStatusBar asInterface(IBinder binder) {
		return binder instanceof RemoteStatusBar ? (RemoteStatusBar) binder : null;
	}

	public synchronized int registerClient(String packageName, String className) {
		return ++lastClientId;
	}

	public void unregisterClient(int clientId) {
	}

	public synchronized int registerPanel(String packageName, String className, boolean show) {
		return ++lastPanelId;
	}

	public void releasePanel(int panelId) {
	}

	public void notifyStatusBar(String packageName) {
	}

	public synchronized Map getBadgeCounts() {
		return new HashMap(badgeCounts);
	}

	public void registerLauncher(String packageName, String className) {
	}

	public synchronized void attachLauncher(String packageName, String className, long flags,
			int themeMode, SnapshotService listener) {
		snapshotService = listener;
	}

	/** What the status bar program does on a badge change: key is the "package/class" name. */
	public synchronized void setBadgeCount(String key, int count) {
		badgeCounts.put(key, count);
	}

	/** Asks the attached launcher for a snapshot; without one the callback gets null. */
	public void requestSnapshot(int x, int y, int width, int height, float scale,
			SnapshotCallback callback) throws RemoteException {
		SnapshotService service;
		synchronized (this) {
			service = snapshotService;
		}
		if (service == null)
			callback.onSnapshot(null);
		else
			service.requestSnapshot(x, y, width, height, scale, callback);
	}
}
