// Stands in for the binder of the separate status bar program (a host): an in-process stand-in
// that keeps what the launcher tells it and what a status bar program would set.
package iandroid.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import iandroid.statusbar.RemoteStatusBar;
import iandroid.statusbar.SnapshotCallback;
import iandroid.statusbar.SnapshotService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StatusBarServiceStub extends Binder implements RemoteStatusBar {
	/** A registered panel: the flattened "package/class" and the flag it came with. */
	public static final class Panel {
		public final String component;
		public final boolean show;

		Panel(String component, boolean show) {
			this.component = component;
			this.show = show;
		}
	}

	private final Map clients = new LinkedHashMap();
	private final Map panels = new LinkedHashMap();
	private final Map badgeCounts = new HashMap();
	private int lastClientId;
	private int lastPanelId;
	private String launcherPackage;
	private String launcherClass;
	private String attachedPackage;
	private String attachedClass;
	private long attachedFlags;
	private int themeMode;
	private SnapshotService snapshotService;
	private String lastNotifiedPackage;

	/** The binder itself when it is a status bar, else null. */
	public static RemoteStatusBar asInterface(IBinder binder) {
		return binder instanceof RemoteStatusBar ? (RemoteStatusBar) binder : null;
	}

	public synchronized int registerClient(String packageName, String className) {
		clients.put(++lastClientId, packageName + "/" + className);
		return lastClientId;
	}

	public synchronized void unregisterClient(int clientId) {
		clients.remove(clientId);
	}

	public synchronized int registerPanel(String packageName, String className, boolean show) {
		panels.put(++lastPanelId, new Panel(packageName + "/" + className, show));
		return lastPanelId;
	}

	public synchronized void releasePanel(int panelId) {
		panels.remove(panelId);
	}

	public synchronized void notifyStatusBar(String packageName) {
		lastNotifiedPackage = packageName;
	}

	public synchronized Map getBadgeCounts() {
		return new HashMap(badgeCounts);
	}

	public synchronized void registerLauncher(String packageName, String className) {
		launcherPackage = packageName;
		launcherClass = className;
	}

	public synchronized void attachLauncher(String packageName, String className, long flags,
			int themeMode, SnapshotService listener) {
		attachedPackage = packageName;
		attachedClass = className;
		attachedFlags = flags;
		this.themeMode = themeMode;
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

	/** Registered clients: id to "package/class". */
	public synchronized Map getClients() {
		return new LinkedHashMap(clients);
	}

	/** Registered panels: id to Panel. */
	public synchronized Map getPanels() {
		return new LinkedHashMap(panels);
	}

	public synchronized String getLauncherPackage() {
		return launcherPackage;
	}

	public synchronized String getLauncherClass() {
		return launcherClass;
	}

	public synchronized String getAttachedPackage() {
		return attachedPackage;
	}

	public synchronized String getAttachedClass() {
		return attachedClass;
	}

	public synchronized long getAttachedFlags() {
		return attachedFlags;
	}

	public synchronized int getThemeMode() {
		return themeMode;
	}

	public synchronized SnapshotService getSnapshotService() {
		return snapshotService;
	}

	public synchronized String getLastNotifiedPackage() {
		return lastNotifiedPackage;
	}
}
