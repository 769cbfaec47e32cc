package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

import java.util.Map;

class ReconnectFilter implements ItemFilter
{

	@Override
	public boolean accept(AppItem item, SelectionResult selectionResult)
	{
		// Items missing from the map keep their count; local badges and items isCountedByLauncher accepts
		// are never overwritten.
		Integer cachedId = (Integer)iconMap.get(item.getBadgeKey());
		if(cachedId != null && !owner.owner.isCountedByLauncher(item) && !item.hasLocalBadge())
		{
			item.setBadgeCount(cachedId.intValue());
			selectionResult.changed = true;
		}
		return false;
	}

	private final Map iconMap;
	final HostServiceConnection owner;

	ReconnectFilter(HostServiceConnection serviceConnection, Map iconMap1)
	{
		super();
		owner = serviceConnection;
		iconMap = iconMap1;
	}
}
