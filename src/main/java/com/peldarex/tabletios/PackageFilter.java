package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

/**
 * Every item of one package is removed, or reloaded (its app is there, so it is no longer pending);
 * payload is set when any matched.
 */
class PackageFilter implements ItemFilter {
	private final String packageName;
	private final boolean remove;

	PackageFilter(String packageName, boolean remove) {
		this.packageName = packageName;
		this.remove = remove;
	}

	@Override
	public boolean accept(AppItem item, SelectionResult result) {
		if (packageName.equals(item.getPackageName())) {
			if (remove)
				result.dirty = true;
			else {
				result.changed = true;
				item.pending = false;
			}
			result.payload = Boolean.TRUE;
		}
		return false;
	}
}
