package com.peldarex.tabletios;

import com.peldarex.tabletios.drag.ItemCallback;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.paging.PageSlots;

class AddItemCallback
	implements ItemCallback
{

	@Override
	public boolean onItemReady(AppItem appitem)
	{
		// A negative free index means this page has no empty slot, so placeItem takes the item;
		// onDone runs either way and true is always returned.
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

	AddItemCallback(HomeScreenController homeScreenController, PageSlots slots, Runnable doneRunnable)
	{
		super();
		owner = homeScreenController;
		target = slots;
		onDone = doneRunnable;
	}
}
