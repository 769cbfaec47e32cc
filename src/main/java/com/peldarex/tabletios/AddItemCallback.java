/*
 * Places an item handed over by the drag layer. It goes into the first empty slot of the target
 * page if there is one, or else through the controller's own placement; then an optional
 * completion task runs.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.drag.ItemCallback;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.paging.PageSlots;

class AddItemCallback
	implements ItemCallback
{

	@Override
	public boolean onItemReady(AppItem item)
	{
		// A negative index means the page has no empty slot, which sends the item to
		// owner.placeItem instead.
		int emptySlot = target.getIndexNull();
		if(emptySlot >= 0)
			target.setItem(emptySlot, item);
		else
			owner.placeItem(item);
		if(onDone != null)
			onDone.run();
		// Reports every item as handled, whichever branch placed it.
		return true;
	}

	private final Runnable onDone;
	private final PageSlots target;
	final HomeScreenController owner;

	AddItemCallback(HomeScreenController homeScreenController, PageSlots slots, Runnable doneRunnable)
	{
		super();
		owner = homeScreenController;
		target = slots;
		onDone = doneRunnable;
	}
}
