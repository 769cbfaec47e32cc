package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class DisconnectFilter implements ItemFilter
{

	@Override
	public boolean accept(AppItem item, SelectionResult selectionResult)
	{
		// Zeroes only remote badges: items with a local badge, or ones the launcher counts itself,
		// keep their count.
		if(!owner.owner.isCountedByLauncher(item) && !item.hasLocalBadge() && item.getBadgeCount() > 0)
		{
			item.setBadgeCount(0);
			selectionResult.changed = true;
		}
		return false;
	}

	final HostServiceConnection owner;

	DisconnectFilter(HostServiceConnection serviceConnection)
	{
		super();
		owner = serviceConnection;
	}
}
