// Stands in for the status bar program's snapshot contract: the launcher side that draws a snapshot.
package iandroid.statusbar;

public abstract class SnapshotService {
	/** Draws the given part of the launcher at scale and hands it to callback (null on failure). */
	public abstract void requestSnapshot(int x, int y, int width, int height, float scale,
			SnapshotCallback callback);
}
