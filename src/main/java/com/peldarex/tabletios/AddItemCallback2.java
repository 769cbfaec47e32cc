package com.peldarex.tabletios;

import com.peldarex.tabletios.drag.ItemCallback;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.paging.PageSlots;

/**
 * Same behaviour as AddItemCallback: a negative free index sends the item to placeItem, then
 * onDone runs if set.
 */
class AddItemCallback2
	implements ItemCallback
{

	@Override
	public boolean onItemReady(AppItem appitem)
	{
		int slotCount = target.getIndexNull();
		if(slotCount >= 0)
			target.setItem(slotCount, appitem);
		else
			owner.placeItem(appitem);
		if(onDone != null)
			onDone.run();
		return true;
	}

	private final Runnable onDone;
	private final PageSlots target;
	final HomeScreenController owner;

	AddItemCallback2(HomeScreenController homeScreenController, PageSlots slots, Runnable doneRunnable)
	{
		super();
		owner = homeScreenController;
		target = slots;
		onDone = doneRunnable;
	}
}
