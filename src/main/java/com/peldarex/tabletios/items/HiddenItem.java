/*
 * An item whose isEnabled returns the flag given to the constructor, and whose icon is drawn
 * through AppItem only when that flag is set.
 */
package com.peldarex.tabletios.items;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.peldarex.tabletios.ItemRenderer;

/**
 * An item of type 10 without a custom icon; while hiding is on (not enabled) its icon is not
 * drawn.
 */
public class HiddenItem extends AppItem {
	private final boolean enabled;

	public HiddenItem(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void drawIcon(ItemRenderer renderer, Canvas canvas, int x, int y, Paint paint) {
		// When the item is not enabled nothing is drawn, so its cell stays blank.
		if (enabled) {
			super.drawIcon(renderer, canvas, x, y, paint);
		}
	}
}
