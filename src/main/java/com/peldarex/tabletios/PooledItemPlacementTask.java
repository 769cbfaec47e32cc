/*
 * A Runnable that hands a deferred placement to DragController.placeAt and then returns its pooled
 * Point to ObjectPool.pointPool.
 */
package com.peldarex.tabletios;

import android.graphics.Point;

import com.peldarex.tabletios.drag.DragController;
import com.peldarex.tabletios.drag.ItemCallback;

import graphics.pool.ObjectPool;

class PooledItemPlacementTask
	implements Runnable
{

	@Override
	public void run()
	{
		// placeAt copies x and y into its own fields, so releasing point straight after does not
		// disturb the running placement.
		target.placeAt(point.x, point.y, callback);
		// The Point must come from ObjectPool.pointPool and goes back to it here, so the caller
		// must not use it after this runs.
		ObjectPool.pointPool.release(point);
	}

	private final ItemCallback callback;
	private final DragController target;
	private final Point point;
	final HomeScreenController owner;

	PooledItemPlacementTask(HomeScreenController homeScreenController, DragController dragController, Point point, ItemCallback callback)
	{
		super();
		owner = homeScreenController;
		target = dragController;
		this.point = point;
		this.callback = callback;
	}
}
