// Stands in for iandroid.compat.WallpaperCompat of the maker's helper library (served nowhere).
package iandroid.compat;

import android.app.WallpaperManager;

public final class WallpaperCompat {
	private WallpaperCompat() {
	}

	/** Drops the manager's reference to the last loaded wallpaper so its memory can be freed. */
	public static void forgetWallpaper(WallpaperManager manager) {
		manager.forgetLoadedWallpaper();
	}
}
