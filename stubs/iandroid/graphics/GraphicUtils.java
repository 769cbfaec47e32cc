// Stands in for iandroid.graphics.GraphicUtils of the maker's helper library (served nowhere):
// blur, dominant colour and edge fade written from the launcher's calls.
package iandroid.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

public final class GraphicUtils {
	private static final int PASSES = 3;

	private GraphicUtils() {
	}

	/** Blurs region of image (null: the whole bitmap) in place and sets its alpha to alpha. */
	public static void a(Bitmap image, Rect region, int alpha, int radius) {
		Rect r = region == null ? new Rect(0, 0, image.getWidth(), image.getHeight()) : region;
		int w = r.width();
		int h = r.height();
		if (w <= 0 || h <= 0)
			return;
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, r.left, r.top, w, h);
		blur(pixels, w, h, alpha, radius);
		image.setPixels(pixels, 0, w, r.left, r.top, w, h);
	}

	/** Blurs srcRegion of src (null: all of it) into dst at (x, y) with the given alpha. */
	public static void a(Bitmap src, Rect srcRegion, Bitmap dst, int x, int y, int alpha, int radius) {
		Rect r = srcRegion == null ? new Rect(0, 0, src.getWidth(), src.getHeight()) : srcRegion;
		int w = r.width();
		int h = r.height();
		if (w <= 0 || h <= 0)
			return;
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, r.left, r.top, w, h);
		blur(pixels, w, h, alpha, radius);
		// only the part that falls inside dst is written
		int sx = Math.max(0, -x);
		int sy = Math.max(0, -y);
		int cw = Math.min(w, dst.getWidth() - x) - sx;
		int ch = Math.min(h, dst.getHeight() - y) - sy;
		if (cw > 0 && ch > 0)
			dst.setPixels(pixels, sy * w + sx, w, x + sx, y + sy, cw, ch);
	}

	private static void blur(int[] pixels, int w, int h, int alpha, int radius) {
		if (radius > 0) {
			int[] tmp = new int[pixels.length];
			for (int pass = 0; pass < PASSES; pass++) {
				for (int row = 0; row < h; row++)
					boxLine(pixels, tmp, row * w, 1, w, radius);
				for (int col = 0; col < w; col++)
					boxLine(tmp, pixels, col, w, h, radius);
			}
		}
		int a = (alpha & 0xFF) << 24;
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = a | (pixels[i] & 0xFFFFFF);
	}

	/** One box pass over n pixels from start, step apart; edges are repeated. */
	private static void boxLine(int[] in, int[] out, int start, int step, int n, int radius) {
		int div = 2 * radius + 1;
		int sr = 0, sg = 0, sb = 0;
		for (int i = -radius; i <= radius; i++) {
			int p = in[start + Math.min(Math.max(i, 0), n - 1) * step];
			sr += (p >> 16) & 0xFF;
			sg += (p >> 8) & 0xFF;
			sb += p & 0xFF;
		}
		for (int i = 0; i < n; i++) {
			out[start + i * step] = (sr / div) << 16 | (sg / div) << 8 | (sb / div);
			int add = in[start + Math.min(i + radius + 1, n - 1) * step];
			int del = in[start + Math.max(i - radius, 0) * step];
			sr += ((add >> 16) & 0xFF) - ((del >> 16) & 0xFF);
			sg += ((add >> 8) & 0xFF) - ((del >> 8) & 0xFF);
			sb += (add & 0xFF) - (del & 0xFF);
		}
	}

	/**
	 * The most frequent colour, counted over colours quantised to 4 bits a channel and returned as
	 * the opaque mean of the pixels in that bucket. skipTransparent leaves out pixels with zero
	 * alpha; fallback is returned when no pixel is counted.
	 */
	public static int getDominantColor(Bitmap bitmap, boolean skipTransparent, int fallback) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] counts = new int[4096];
		long[] sums = new long[4096 * 3];
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				int p = row[x];
				if (skipTransparent && (p >>> 24) == 0)
					continue;
				int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
				int bucket = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
				counts[bucket]++;
				sums[bucket * 3] += r;
				sums[bucket * 3 + 1] += g;
				sums[bucket * 3 + 2] += b;
			}
		}
		int best = -1;
		for (int i = 0; i < counts.length; i++)
			if (counts[i] > 0 && (best < 0 || counts[i] > counts[best]))
				best = i;
		if (best < 0)
			return fallback;
		int n = counts[best];
		return Color.rgb((int) (sums[best * 3] / n), (int) (sums[best * 3 + 1] / n),
				(int) (sums[best * 3 + 2] / n));
	}

	/**
	 * Darkens a colour to at most 0xC0 of brightness (HSV value), so light text stays readable on
	 * it; alpha is kept.
	 */
	public static int adjustColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float max = 0xC0 / 255f;
		if (hsv[2] > max)
			hsv[2] = max;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/** Sets the alpha of the top length rows from alphaFrom (row 0) towards alphaTo. */
	public static void fadeEdgeTop(Bitmap bitmap, int length, int alphaFrom, int alphaTo) {
		int w = bitmap.getWidth();
		int rows = Math.min(length, bitmap.getHeight());
		if (w <= 0 || rows <= 0)
			return;
		int[] row = new int[w];
		for (int y = 0; y < rows; y++) {
			int a = alphaFrom + (alphaTo - alphaFrom) * y / length;
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++)
				row[x] = (a & 0xFF) << 24 | (row[x] & 0xFFFFFF);
			bitmap.setPixels(row, 0, w, 0, y, w, 1);
		}
	}
}
