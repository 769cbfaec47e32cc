/*
 * This Robolectric shadow of WallpaperManager keeps its state in static fields, so every manager
 * instance shares one state, and the @Resetter clears it between tests. getDrawable returns the
 * wallpaper set through setWallpaper; otherwise it returns the system default, loaded on first use
 * and cached until forgetLoadedWallpaper. The desired dimensions only echo what
 * suggestDesiredDimensions last stored, which is 0 until then.
 */
package com.peldarex.tabletios;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test-side shadow of WallpaperManager: Robolectric 4.18.1's own one fails to load at sdk 35 (it
 * names android.app.wallpaper.WallpaperDescription, which that SDK jar lacks). Registered in
 * robolectric.properties; holds only what the launcher calls. Until a test sets one, as on a
 * device, the system's default wallpaper is the static one, and there is no live wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
	/**
	 * The cached default, held apart from wallpaper so that forgetLoadedWallpaper never drops a
	 * drawable a test set.
	 */
	private static Drawable loaded;
	private static Drawable wallpaper;
	private static WallpaperInfo info;
	private static int desiredWidth;
	private static int desiredHeight;

	@Implementation
	protected Drawable getDrawable() {
		if (wallpaper != null) {
			return wallpaper;
		}
		if (loaded == null) {
			loaded = Resources.getSystem().getDrawable(com.android.internal.R.drawable.default_wallpaper, null);
		}
		return loaded;
	}

	@Implementation
	protected void forgetLoadedWallpaper() {
		loaded = null;
	}

	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		return info;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return desiredWidth;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return desiredHeight;
	}

	@Implementation
	protected void suggestDesiredDimensions(int width, int height) {
		desiredWidth = width;
		desiredHeight = height;
	}

	/** Sets the static wallpaper (null: the system default) and the live one (null: none). */
	public static void setWallpaper(Drawable drawable, WallpaperInfo live) {
		wallpaper = drawable;
		info = live;
	}

	@Resetter
	public static void reset() {
		loaded = null;
		wallpaper = null;
		info = null;
		desiredWidth = 0;
		desiredHeight = 0;
	}
}
