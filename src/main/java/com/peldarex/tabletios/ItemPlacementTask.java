package com.peldarex.tabletios;

import android.graphics.Point;

import com.peldarex.tabletios.drag.DragController;
import com.peldarex.tabletios.drag.ItemCallback;

/**
 * Deferred drop at a fixed point; unlike PooledItemPlacementTask, it does not return the Point
 * to the pool.
 */
class ItemPlacementTask
	implements Runnable
{

	@Override
	public void run()
	{
		target.placeAt(point.x, point.y, callback);
	}

	private final ItemCallback callback;
	private final DragController target;
	private final Point point;
	final HomeScreenController owner;

	ItemPlacementTask(HomeScreenController homeScreenController, DragController dragController, Point point, ItemCallback callback)
	{
		super();
		owner = homeScreenController;
		target = dragController;
		this.point = point;
		this.callback = callback;
	}
}
