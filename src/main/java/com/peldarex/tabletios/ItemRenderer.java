/*
 * Draws launcher items (icon, count badge and centred label), either directly or through a
 * cell-sized bitmap cached on each item. Every item uses the one label Paint, so setTextColor and
 * setShadowEnabled affect every later label. drawItemAt picks the cached path. getCachedBitmap
 * checks the cached cell or rebuilds it, and renderItemBitmap draws label and icon into a new cell
 * bitmap.
 */
package com.peldarex.tabletios;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;

import com.peldarex.tabletios.items.AppItem;

import graphics.pool.ObjectPool;

public class ItemRenderer {
	private HomeScreenController host;
	private Paint paint;
	private Point scratchPoint;
	/**
	 * Records whether the shadow layer is applied, so a repeated call with the same value does
	 * nothing.
	 */
	private boolean shadowEnabled;

	public ItemRenderer(HomeScreenController host) {
		this.host = host;
		paint = createLabelPaint();
		scratchPoint = new Point();
	}

	public void setScaledMode(boolean scaledMode) {
	}

	public void setShadowEnabled(boolean enabled) {
		if (shadowEnabled != enabled) {
			shadowEnabled = enabled;
			if (enabled) {
				applyShadow();
			} else {
				paint.clearShadowLayer();
			}
		}
	}

	private void applyShadow() {
		switch (host.getThemeMode()) {
		default: {
			// Every theme mode gets the same shadow: radius 16, no offset, black at alpha 128.
			paint.setShadowLayer(16.0F, 0.0F, 0.0F, -2147483648);
		}
		}
	}

	public void setTextColor(int themeMode) {
		switch (themeMode) {
		// Mode 0 gives white text and mode 1 black; any other mode keeps the current colour.
		case 0: {
			paint.setColor(Color.WHITE);
			break;
		}
		case 1: {
			paint.setColor(Color.BLACK);
		}
		}

		if (shadowEnabled) {
			applyShadow();
		}
	}

	/**
	 * The badge is drawn only when there is an icon and a non-zero count; the label is left to
	 * drawLabel.
	 */
	public void drawItem(AppItem item, Canvas canvas, int x, int y, Paint paint) {
		if (item.getIcon() != null) {
			item.drawIcon(this, canvas, x, y, paint);
			if (item.getBadgeCount() != 0) {
				drawCountBadge(item, canvas, x, y, paint);
			}

		}
	}

	public void drawCountBadge(AppItem item, Canvas canvas, int x, int y, Paint paint) {
		Bitmap badge = item.getBadgeBitmap(host.getObjectPool());
		if (badge != null) {
			DeviceProfile grid = host.getLayoutConfig();
			// The badge's right edge sits badgeOffsetX past the icon's right edge, and its top
			// sits badgeOffsetY above y.
			canvas.drawBitmap(badge, x + grid.iconWidth - badge.getWidth() + grid.badgeOffsetX, y
					- grid.badgeOffsetY, paint);
		}
	}

	public void drawLabel(AppItem item, Canvas canvas, int x, int y,
			Paint paint) {
		if (!TextUtils.isEmpty(item.label)) {
			DeviceProfile grid = host.getLayoutConfig();
			// Because the paint is centre-aligned, x becomes the icon's horizontal centre; y moves
			// down to the label baseline.
			x += grid.iconWidth / 2;
			y += grid.labelBaseline;
			if (!item.labelPrepared) {
				item.prepareLabel(this.paint, grid);
			}

			// The label takes the caller's alpha, or full opacity for a null paint, and the shared
			// paint keeps that alpha until the next call.
			this.paint.setAlpha(paint == null ? 255 : paint.getAlpha());
			canvas.drawText(item.label.toString(), x, y, this.paint);
		}
	}

	/**
	 * On the cached path, position is converted from icon to cell coordinates and back. The badge
	 * reaches above the cell, so it is drawn over the cell bitmap.
	 */
	public void drawItemAt(AppItem item, Canvas canvas, Point position,
			Paint paint, boolean useCache) {
		if (useCache) {
			Bitmap cached = getCachedBitmap(item, true);
			if (cached != null) {
				DeviceProfile grid = host.getLayoutConfig();
				grid.iconToCellPosition(position);
				canvas.drawBitmap(cached, position.x, position.y, paint);
				// Converted back, so the caller's Point is unchanged and the badge is placed in
				// icon coordinates.
				grid.cellToIconPosition(position);
				drawCountBadge(item, canvas, position.x, position.y, paint);
				return;
			}
		}
		drawItem(item, canvas, position.x, position.y, paint);
		drawLabel(item, canvas, position.x, position.y, paint);
	}

	/**
	 * A null item gives null. A failed render (null) is also handed to setCachedBitmap. A cell made
	 * before the cell width changed (orientation change) is dropped with its label.
	 */
	public Bitmap getCachedBitmap(AppItem item, boolean allowRender) {
		Bitmap result;
		if (item == null) {
			result = null;
		} else {
			result = item.getCachedBitmap(this);
			if (result != null && result.getWidth() != host.getLayoutConfig().cellWidth) {
				item.refresh();
				result = null;
			}
			if (result == null && allowRender) {
				result = renderItemBitmap(item, false);
				item.setCachedBitmap(result, this);
			}
		}

		return result;
	}

	/**
	 * Draws the label and icon, without the badge, into a cell-sized bitmap, starting from the
	 * cell origin mapped to the icon position.
	 * On OutOfMemoryError the low-res path returns null and the high-res path rethrows.
	 */
	public Bitmap renderItemBitmap(AppItem item, boolean highRes) {
		DeviceProfile grid = host.getLayoutConfig();

		try {
			Bitmap result;
			if (highRes) {
				result = BitmapUtils.createBitmap(grid.cellWidth, grid.cellHeight,
						Bitmap.Config.ARGB_8888);
			} else {
				result = Bitmap.createBitmap(grid.cellWidth, grid.cellHeight,
						Bitmap.Config.ARGB_8888);
			}

			// The cell origin (0, 0) is mapped to where the icon sits inside the cell, and label
			// and icon are both drawn from that point.
			scratchPoint.y = 0;
			scratchPoint.x = 0;
			grid.cellToIconPosition(scratchPoint);
			Canvas tmp = ObjectPool.canvasPool.obtainWithBitmap(result);
			drawLabel(item, tmp, scratchPoint.x, scratchPoint.y, null);
			item.drawIcon(this, tmp, scratchPoint.x, scratchPoint.y, null);
			ObjectPool.canvasPool.release(tmp);
			return result;

		} catch (OutOfMemoryError oomError) {
			if (!highRes) {
				return null;
			}
			throw oomError;
		}
	}

	private Paint createLabelPaint() {
		DeviceProfile grid = host.getLayoutConfig();
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		// Text size is the smaller of the horizontal and vertical scaling of 14, so the label fits
		// either axis.
		p.setTextSize(Math.min(grid.scaleX(14.0F), grid.scaleY(14.0F)));
		p.setTextAlign(Paint.Align.CENTER);
		p.setAntiAlias(true);
		p.setSubpixelText(true);
		p.setTypeface(host.getFontCache().getHnFont());
		return p;
	}

	public HomeScreenController getHost() {
		return host;
	}
}
