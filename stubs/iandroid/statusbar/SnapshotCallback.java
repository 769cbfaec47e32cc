// Stands in for the status bar program's snapshot contract: where a snapshot is delivered.
package iandroid.statusbar;

import android.os.RemoteException;

public interface SnapshotCallback {
	void onSnapshot(SnapshotBitmap snapshot) throws RemoteException;
}
