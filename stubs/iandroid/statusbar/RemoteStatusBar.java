// Stands in for the contract of the separate status bar program (a host) as the launcher calls it.
package iandroid.statusbar;

import android.os.RemoteException;

import java.util.Map;

public interface RemoteStatusBar {
	/** Returns the client's id. */
	int registerClient(String packageName, String className) throws RemoteException;

	void unregisterClient(int clientId) throws RemoteException;

	/** Returns the panel's id. */
	int registerPanel(String packageName, String className, boolean show) throws RemoteException;

	void releasePanel(int panelId) throws RemoteException;

	void notifyStatusBar(String packageName) throws RemoteException;

	/** Badge counts (Integer) keyed by the flattened "package/class" component name. */
	Map getBadgeCounts() throws RemoteException;

	void registerLauncher(String packageName, String className) throws RemoteException;

	void attachLauncher(String packageName, String className, long flags, int themeMode,
			SnapshotService listener) throws RemoteException;
}
