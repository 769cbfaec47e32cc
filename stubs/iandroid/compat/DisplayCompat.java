// Stands in for iandroid.compat.DisplayCompat of the maker's helper library (served nowhere).
package iandroid.compat;

import android.graphics.Point;
import android.view.Display;

public final class DisplayCompat {
	private DisplayCompat() {
	}

	/** The whole display, system bars included. */
	public static void getRealSize(Display display, Point outSize) {
		display.getRealSize(outSize);
	}

	/** The part of the display an application can use. */
	public static void getSize(Display display, Point outSize) {
		display.getSize(outSize);
	}
}
