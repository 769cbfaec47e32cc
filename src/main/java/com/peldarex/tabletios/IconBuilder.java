/*
 * Turns an app icon bitmap into a launcher icon of a fixed size. createIcon reads every pixel and
 * asks scanBounds for an opaque, near-square region that fills at least 90% of the target. If it
 * finds one, that region is scaled straight into the mask shape. Otherwise the inverted average
 * colour of the opaque pixels is matched to a palette index. Indices 15 to 19 draw the source on a
 * frame drawable, and any other index paints a gradient behind the centred source and then masks
 * the result. Canvases, paints and rects are taken from ObjectPool and released after each draw.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.iophpe.launchios.R;
import color.palette.ColorMatcher;
import graphics.pool.ObjectPool;

public class IconBuilder {
    /**
     * Loaded once; drawMaskedIcon resizes it to the requested size before every draw.
     */
    private Drawable maskDrawable;
    private Context appContext;
    /**
     * Shared scratch array that averageBackgroundColor, ColorMatcher.nearestColorIndex and
     * drawGradientBackground overwrite in turn, so calls on one instance must not overlap.
     */
    private float[] hsv = new float[3];
    private Rect bounds = new Rect();

    public IconBuilder(Context context) {
        appContext = context.getApplicationContext();
        maskDrawable = context.getResources().getDrawable(R.drawable.appicon_mask);
    }

    /**
     * Returns null for a null source. When recycleSource is true, every non-null path recycles the
     * source after its last draw, so the caller must not use it afterwards.
     */
    public Bitmap createIcon(Bitmap source, int maxWidth, int maxHeight, boolean recycleSource) {
        Bitmap result;
        Bitmap intermediate;
        if (source == null) {
            result = null;
        } else {
            int width = source.getWidth();
            int height = source.getHeight();
            // One int per pixel, so a 192x192 source needs 36864 entries.
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            Rect contentBounds = findContentBounds(pixels, width, height);
            boolean mask;
            // Keeps the source's own shape only for a large region that is nearly square. For a
            // 100x100 target, a 95x92 region passes (95-92=3 is at most 10, 95 and 92 are both at
            // least 90), while 95x80 fails on height. The first test is width minus height, so a
            // region taller than it is wide always passes that part.
            if (contentBounds != null && 
                    contentBounds.width() - contentBounds.height() <= 10 && 
                    contentBounds.width() >= maxWidth * 9 / 10 && 
                    contentBounds.height() >= maxHeight * 9 / 10) {
                mask = false;
            } else {
                mask = true;
            }

            if (mask) {
                ObjectPool.rectPool.release(contentBounds);
                // This one colour drives both the palette choice and, on the gradient path, the
                // background base.
                int avgColor = averageBackgroundColor(pixels);
                int colorId = ColorMatcher.nearestColorIndex(avgColor, hsv);
                boolean useFrame = colorId == 19 || colorId == 18 || colorId == 17 || colorId == 16 || colorId == 15;
                if (useFrame) {
                    result = drawFrame(source, maxWidth, maxHeight);
                    if (recycleSource) {
                        source.recycle();
                    }
                } else {
                    // The whole source (null source rect) is first drawn onto a gradient tile, and
                    // that tile is then masked. The intermediate is recycled as soon as the masked
                    // copy exists.
                    intermediate = drawGradientBackground(avgColor, source, null, maxWidth, maxHeight);
                    if (recycleSource) {
                        source.recycle();
                    }

                    result = drawMaskedIcon(intermediate, null, maxWidth, maxHeight);
                    intermediate.recycle();
                }
            } else {
                // Only the detected opaque rectangle is sampled, so transparent margins are
                // cropped before masking.
                result = drawMaskedIcon(source, contentBounds, maxWidth, maxHeight);
                ObjectPool.rectPool.release(contentBounds);
                if (recycleSource) {
                    source.recycle();
                }
            }
        }

        return result;
    }

    /**
     * Draws the frame over the whole target, then draws the source inside a box 70% of each side.
     * A source that fits keeps its native size. A larger one is filtered and stretched to fill the
     * box exactly, without keeping its aspect ratio. The vertical position is computed in a height
     * reduced by 5 and then shifted down 1: for a 100x100 target the box is 70x70 at (15, 13).
     */
    private Bitmap drawFrame(Bitmap source, int maxWidth, int maxHeight) {
        Bitmap result = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = ObjectPool.canvasPool.obtainWithBitmap(result);
        Drawable frame = appContext.getResources().getDrawable(R.drawable.google_icon_frame);
        frame.setBounds(0, 0, result.getWidth(), result.getHeight());
        frame.draw(canvas);
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int availableWidth = maxWidth * 7 / 10;
        int availableHeight = maxHeight * 7 / 10;
        if (sourceWidth <= availableWidth && sourceHeight <= availableHeight) {
            canvas.drawBitmap(source, (maxWidth - sourceWidth) / 2, (maxHeight - 5 - sourceHeight) / 2 + 1, null);
        } else {
            int offsetX = (maxWidth - availableWidth) / 2;
            int offsetY = (maxHeight - 5 - availableHeight) / 2 + 1;
            Paint paint = ObjectPool.paintPool.obtainWithFlags(Paint.FILTER_BITMAP_FLAG);
            Rect target = ObjectPool.rectPool.obtainWithBounds(offsetX, offsetY, offsetX + availableWidth, offsetY + availableHeight);
            canvas.drawBitmap(source, null, target, paint);
            ObjectPool.rectPool.release(target);
            ObjectPool.paintPool.release(paint);
        }

        ObjectPool.canvasPool.release(canvas);
        return result;
    }

    /**
     * Tries each alpha threshold in order and returns the first bounds found. With the single
     * threshold 224 this is one scanBounds call, and null means no qualifying region.
     */
    private Rect findContentBounds(int[] pixels, int width, int height) {
        int[] alphaThresholds = new int[]{
            224
        };
        Rect result = null;
        int[] thresholds = alphaThresholds;
        int i = 0;

        for(int length = thresholds.length; i < length; ++i) {
            int alphaThreshold = thresholds[i];
            result = this.scanBounds(alphaThreshold, pixels, width, height);
            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Finds the box of pixels whose alpha is at least alphaThreshold. It scans rows from the top
     * and from the bottom, and columns from the left and from the right, stopping each scan at its
     * first hit. Coordinates are inclusive, so opaque columns 10 to 89 give left 10 and right 89.
     * The box is accepted only if its edges are also opaque through the middle, so a circle, whose
     * top row is opaque at only a few pixels, is rejected. Returns null when no pixel reaches the
     * threshold or an edge check fails.
     */
    private Rect scanBounds(int alphaThreshold, int[] pixels, int width, int height) {
        Rect bounds = null;
        Rect result = new Rect(-1, -1, -1, -1);

        int x;
        int y;
        label:
        for(y = 0; y < height && result.top < 0; ++y) {
            for(x = 0; x < width; ++x) {
                if ((pixels[y * width + x] >> 24 & 255) >= alphaThreshold) {
                    result.top = y;
                    break label;
                }
            }
        }

        label:
        for(y = height; y > 0 && result.bottom < 0; --y) {
            for(x = 0; x < width; ++x) {
                if ((pixels[(y - 1) * width + x] >> 24 & 255) >= alphaThreshold) {
                    result.bottom = y - 1;
                    break label;
                }
            }
        }

        label:
        for(x = 0; x < width && result.left < 0; ++x) {
            for(y = 0; y < height; ++y) {
                if ((pixels[y * width + x] >> 24 & 255) >= alphaThreshold) {
                    result.left = x;
                    break label;
                }
            }
        }

        label:
        for(x = width; x > 0 && result.right < 0; --x) {
            for(y = 0; y < height; ++y) {
                if ((pixels[y * width + x - 1] >> 24 & 255) >= alphaThreshold) {
                    result.right = x - 1;
                    break label;
                }
            }
        }

        if (result.top >= 0 && result.left >= 0 && result.right >= 0 && result.bottom >= 0) {
            // the middle half of every edge has to be opaque
            int inset = result.width() / 4;
            int verticalInset = result.height() / 4;
            int left = result.left + inset;
            int top = result.top + verticalInset;
            int right = result.right - inset + 1;
            int bottom = result.bottom - verticalInset + 1;

            for(x = left; x <= right; ++x) {
                if ((pixels[result.top * width + x] >> 24 & 255) < alphaThreshold) {
                    return bounds;
                }
            }

            for(x = left; x <= right; ++x) {
                if ((pixels[result.bottom * width + x] >> 24 & 255) < alphaThreshold) {
                    return bounds;
                }
            }

            for(y = top; y <= bottom; ++y) {
                if ((pixels[y * width + result.left] >> 24 & 255) < alphaThreshold) {
                    return bounds;
                }
            }

            for(y = top; y <= bottom; ++y) {
                if ((pixels[y * width + result.right] >> 24 & 255) < alphaThreshold) {
                    return bounds;
                }
            }

            bounds = result;
        }

        return bounds;
    }

    // inverted average color of the fully opaque pixels, saturation capped at 0.6
    private int averageBackgroundColor(int[] pixels) {
        int total = 0;
        int r = 0;
        int g = 0;
        int b = 0;

        int color;
        // Only pixels with alpha exactly 255 are counted, so partly transparent anti-aliased edges
        // do not tint the average.
        for (int pixel : pixels) {
            if ((pixel & 0xff000000) == 0xff000000) {
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                ++total;
            }
        }

        // If no pixel is fully opaque, the method returns 0, which is fully transparent, and
        // leaves hsv untouched.
        if (total == 0) {
            return 0;
        }
            // Each channel is averaged and then inverted: an average red of 200 becomes 55.
            r = 255 - r / total;
            g = 255 - g / total;
            b = 255 - b / total;
            Color.RGBToHSV(r, g, b, hsv);
            // Worked: inverted (55, 0, 0) has saturation 1.0, so it is rebuilt with saturation 0.6
            // at the same hue and value, which gives about (55, 22, 22).
            if (hsv[1] > 0.6F) {
                hsv[1] = 0.6F;
                color = Color.HSVToColor(255, hsv);
            } else {
                color = Color.argb(255, r, g, b);
            }

            return color;
        
    }

    /**
     * Fills the target with the base colour, then paints over it a vertical gradient whose HSV
     * value runs from 0.2 above the base at the top to 0.2 below it at the bottom. The source is
     * centred at native size if it fits in 80% of each side. Otherwise it is scaled into that
     * centred box, and in that case sourceRect selects the part of the source to draw (null means
     * all of it).
     */
    private Bitmap drawGradientBackground(int color, Bitmap source, Rect sourceRect, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = ObjectPool.canvasPool.obtainWithBitmap(result);
        canvas.drawColor(color);
        Color.colorToHSV(color, hsv);
        float value = hsv[2];
        // Worked: a value of 0.9 gives 1.0 at the top (clamped) and 0.7 at the bottom.
        hsv[2] = Math.min(hsv[2] + 0.2F, 1.0F);
        int top = Color.HSVToColor(hsv);
        hsv[2] = Math.max(0.0F, value - 0.2F);
        int bottom = Color.HSVToColor(hsv);
        Paint p = ObjectPool.paintPool.obtainWithFlags(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new LinearGradient((float)(width / 2), 0.0F, (float)(width / 2), (float)height, top, bottom, Shader.TileMode.MIRROR));
        canvas.drawPaint(p);
        ObjectPool.paintPool.release(p);
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int availableWidth = width * 4 / 5;
        // For a 100x100 target the box is 80x80 at offset (10, 10).
        int availableHeight = height * 4 / 5;
        if (sourceWidth <= availableWidth && sourceHeight <= availableHeight) {
            canvas.drawBitmap(source, (width - sourceWidth) / 2, (height - sourceHeight) / 2, null);
        } else {
            int offsetX = (width - availableWidth) / 2;
            int offsetY = (height - availableHeight) / 2;
            Paint paint = ObjectPool.paintPool.obtainWithFlags(Paint.FILTER_BITMAP_FLAG);
            Rect target = ObjectPool.rectPool.obtainWithBounds(offsetX, offsetY, offsetX + availableWidth, offsetY + availableHeight);
            canvas.drawBitmap(source, sourceRect, target, paint);
            ObjectPool.rectPool.release(target);
            ObjectPool.paintPool.release(paint);
        }

        ObjectPool.canvasPool.release(canvas);
        return result;
    }

    /**
     * Draws the mask first, then the source with SRC_IN, so the source's colour survives only
     * where the mask is opaque and takes the mask's alpha. The source (or its sourceRect part) is
     * stretched to the full width x height.
     */
    private Bitmap drawMaskedIcon(Bitmap source, Rect sourceRect, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = ObjectPool.canvasPool.obtainWithBitmap(result);
        maskDrawable.setBounds(0, 0, width, height);
        maskDrawable.draw(canvas);
        Paint p = ObjectPool.paintPool.obtainWithFlags(Paint.FILTER_BITMAP_FLAG);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.bounds.set(0, 0, width, height);
        canvas.drawBitmap(source, sourceRect, bounds, p);
        ObjectPool.paintPool.release(p);
        ObjectPool.canvasPool.release(canvas);
        return result;
    }
}
