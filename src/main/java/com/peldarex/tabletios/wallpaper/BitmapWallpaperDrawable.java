/*
 * Draws a prepared wallpaper bitmap at the top-left of its bounds without scaling; alpha and
 * colour-filter changes go to the shared Paint.
 */
package com.peldarex.tabletios.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The static wallpaper, already cropped to one page (page width by the real screen height), drawn
 * unscaled from the top-left corner of the bounds.
 */
public class BitmapWallpaperDrawable extends Drawable {
	private final Bitmap bitmap;
	/**
	 * Bitmap filtering smooths the drawing when the canvas is scaled or translated by fractions.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public BitmapWallpaperDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawing a recycled bitmap throws, so once recycled the drawable draws nothing.
		if (bitmap.isRecycled()) {
			return;
		}
		Rect bounds = getBounds();
		canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		// The intrinsic size is the bitmap's, so a view sized to the drawable matches the cropped
		// page.
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
