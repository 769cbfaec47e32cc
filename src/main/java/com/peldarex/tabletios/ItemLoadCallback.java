/*
 * Runs for each stored app type before any app loads, so resolver.getType already sees these
 * types.
 */
package com.peldarex.tabletios;

import iandroid.function.Action3;

class ItemLoadCallback implements Action3 {
	private final AppTypeResolver resolver;
	final PageLoader loader;

	ItemLoadCallback(PageLoader loader, AppTypeResolver resolver) {
		this.loader = loader;
		this.resolver = resolver;
	}

	@Override
	public void call(Object pkg, Object name, Object type) {
		onItemLoaded((String) pkg, (String) name, (String) type);
	}

	public void onItemLoaded(String pkg, String name, String type) {
		int parsed = AppTypeResolver.parseAppType(type);
		// Zero and negative parse results are not recorded.
		if (parsed > 0)
			resolver.assignType(parsed, pkg, name);
	}
}
