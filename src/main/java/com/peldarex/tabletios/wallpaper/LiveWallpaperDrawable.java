/*
 * A drawable that draws nothing and ignores alpha and colour filters; it only reports itself as
 * transparent.
 */
package com.peldarex.tabletios.wallpaper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stands for a live wallpaper: draws nothing, so the system draws the wallpaper through the
 * window.
 */
public class LiveWallpaperDrawable extends Drawable {

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// TRANSPARENT tells the view system that nothing here covers what lies behind.
		return PixelFormat.TRANSPARENT;
	}
}
