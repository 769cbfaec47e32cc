// Stands in for the status bar program's snapshot contract: the bitmap handed over.
package iandroid.statusbar;

import android.graphics.Bitmap;

public class SnapshotBitmap {
	private final Bitmap bitmap;

	public SnapshotBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
