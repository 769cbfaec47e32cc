/*
 * Static bitmap helpers used across the launcher. Each allocating call runs once, and on
 * OutOfMemoryError releaseMemory frees memory and the call runs once more. A second
 * OutOfMemoryError reaches the caller. Memory is freed only when the failure happens on the main
 * thread and memoryManager has been set, which PageLoader.bindPages does. Without those, the retry
 * simply repeats the same call.
 */
package com.peldarex.tabletios;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import graphics.pool.ObjectPool;
import iandroid.compat.WallpaperCompat;
import iandroid.graphics.GraphicUtils;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
	/**
	 * Stays null until PageLoader.bindPages sets it, so retries before then free nothing.
	 */
	public static ItemVisibilityUpdater memoryManager;

	// Frees cached views on the main thread before a retry after OutOfMemoryError.
	private static void releaseMemory() {
		// Off the main thread nothing is released and System.gc is skipped, so the retry runs with
		// the same memory as the failed call.
		if ((memoryManager != null) && (Looper.getMainLooper().getThread() == Thread
				.currentThread())) {
			memoryManager.run();
			System.gc();
		}
	}

	public static Bitmap decodeBitmap(byte[] data) {
		Bitmap result;
		try {
			// data must be non-null; undecodable bytes make BitmapFactory return null rather than
			// throw.
			result = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			result = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return result;
	}

	public static byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			return output.toByteArray();
		} finally {
			// Errors from close are swallowed so they cannot replace the returned bytes or an
			// exception from compress.
			try {
				output.close();
			} catch (Throwable e) {
			}
		}
	}

	public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		Bitmap result;
		try {
			result = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			result = BitmapFactory.decodeFile(path, options);
		}
		return result;
	}

	public static Bitmap createBitmap(int width, int height,
			Bitmap.Config config) {
		Bitmap result;
		try {
			result = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			result = Bitmap.createBitmap(width, height, config);
		}
		return result;
	}

	public static Bitmap scaleBitmap(Bitmap source, int targetWidth,
			int targetHeight, boolean interpolate) {
		Bitmap result = source;
		try {
			// When the size already matches, the source object itself is returned, so a 48×48
			// source asked for 48×48 comes back unchanged and shared.
			if ((result.getWidth() != targetWidth)
					|| (result.getHeight() != targetHeight))
				result = Bitmap.createScaledBitmap(result, targetWidth,
						targetHeight, interpolate);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			result = Bitmap.createScaledBitmap(result, targetWidth,
					targetHeight, interpolate);
		}
		return result;
	}

	public static Drawable getWallpaper(Context context) {
		WallpaperManager manager = WallpaperManager.getInstance(context);
		try {
			return manager.getDrawable();
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return manager.getDrawable();
		} finally {
			// Runs after the first attempt and after the retry, whichever returns.
			WallpaperCompat.forgetWallpaper(manager);
		}
	}

	public static Bitmap loadResource(Context context, int resId) {
		return decodeResource(context.getResources(), resId, null);
	}

	public static Bitmap decodeResource(Resources resources, int resId,
			Bitmap.Config preferredConfig) {
		BitmapFactory.Options options = null;
		// options stays null without a preferred config, so decoding uses BitmapFactory defaults.
		if (preferredConfig != null) {
			options = (BitmapFactory.Options) ObjectPool.optionsPool.acquire();
			options.inPreferredConfig = preferredConfig;
		}
		try {
			return BitmapFactory.decodeResource(resources, resId, options);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return BitmapFactory.decodeResource(resources, resId, options);
		} finally {
			// The same pooled options serve both attempts and go back to the pool only after the
			// last one.
			ObjectPool.optionsPool.release(options);
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap result;
		if (drawable == null)
			result = null;
		else if ((drawable instanceof BitmapDrawable))
			result = ((BitmapDrawable) drawable).getBitmap();
		else {
			// Drawables without an intrinsic size report -1, so the floor of 1 gives a 1×1 bitmap;
			// a BitmapDrawable returns its own bitmap, not a copy.
			result = createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
					Math.max(drawable.getIntrinsicHeight(), 1),
					Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, result.getWidth(), result.getHeight());
			drawable.draw(new Canvas(result));
		}
		return result;
	}

	public static Bitmap toGrayscale(Bitmap original) {
		Bitmap result;
		if (original == null)
			result = null;
		else {
			Paint paint = new Paint();
			ColorMatrix colorMatrix = new ColorMatrix();
			// Saturation 0 maps every colour to gray; the result keeps the original's size and
			// config and the original is left untouched.
			colorMatrix.setSaturation(0.0F);
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
					colorMatrix);
			paint.setColorFilter(colorFilter);
			result = createBitmap(original.getWidth(), original.getHeight(),
					original.getConfig());
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(original, 0.0F, 0.0F, paint);
		}
		return result;
	}

	public static void applyEffect(Bitmap image, Rect region, int alpha,
			int radius) {
		try {
			GraphicUtils.a(image, region, alpha, radius);
		} catch (OutOfMemoryError err) {
			releaseMemory();
			GraphicUtils.a(image, region, alpha, radius);
		}
	}

	public static void applyEffectTo(Bitmap source, Rect srcRegion,
			Bitmap destination, int x, int y, int alpha, int radius) {
		try {
			GraphicUtils.a(source, srcRegion, destination, x, y, alpha,
					radius);
		} catch (OutOfMemoryError err) {
			releaseMemory();
			GraphicUtils.a(source, srcRegion, destination, x, y, alpha,
					radius);
		}
	}
}
