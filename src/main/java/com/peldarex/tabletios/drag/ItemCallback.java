/*
 * A one-method callback that DragController.placeAt calls with the carried item when its move
 * ends.
 */
package com.peldarex.tabletios.drag;

import com.peldarex.tabletios.items.AppItem;

/**
 * Told when a dropped item has reached the place DragController.placeAt moved it to.
 */
public interface ItemCallback {
	/**
	 * DragController's run ignores the result, and its own implementation always returns true.
	 */
	boolean onItemReady(AppItem item);
}
