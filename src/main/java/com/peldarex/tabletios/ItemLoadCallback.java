package com.peldarex.tabletios;

import iandroid.function.Action3;

class ItemLoadCallback implements Action3 {
	private final AppTypeResolver database;
	final PageLoader loader;

	ItemLoadCallback(PageLoader loader, AppTypeResolver database) {
		this.loader = loader;
		this.database = database;
	}

	@Override
	public void call(Object pkg, Object name, Object type) {
		onItemLoaded((String) pkg, (String) name, (String) type);
	}

	public void onItemLoaded(String pkg, String name, String type) {
		// Only positive parsed types are recorded; zero or negative results assign nothing.
		int parsed = AppTypeResolver.parseAppType(type);
		if (parsed > 0)
			database.assignType(parsed, pkg, name);
	}
}
