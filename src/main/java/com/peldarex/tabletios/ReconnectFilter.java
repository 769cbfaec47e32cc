package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

import java.util.Map;

class ReconnectFilter implements ItemFilter
{

	@Override
	public boolean accept(AppItem item, SelectionResult selectionResult)
	{
		// Items missing from the map keep their count; local badges and items the launcher counts
		// itself are never overwritten.
		Integer count = (Integer)badgeCounts.get(item.getBadgeKey());
		if(count != null && !owner.owner.isCountedByLauncher(item) && !item.hasLocalBadge())
		{
			item.setBadgeCount(count.intValue());
			selectionResult.changed = true;
		}
		return false;
	}

	private final Map badgeCounts;
	final HostServiceConnection owner;

	ReconnectFilter(HostServiceConnection serviceConnection, Map counts)
	{
		super();
		owner = serviceConnection;
		this.badgeCounts = counts;
	}
}
