package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

import java.util.Comparator;

class AppTitleComparator implements Comparator {
	final ActivityAppManagement management;

	AppTitleComparator(ActivityAppManagement appManagement) {
		super();
		management = appManagement;
	}

	@Override
	public int compare(Object obj, Object obj1) {
		return compareTitles((AppItem) obj, (AppItem) obj1);
	}

	/**
	 * Null items or null titles compare as equal (0). Titles compare with String.compareTo, which
	 * is case-sensitive.
	 */
	public int compareTitles(AppItem obj, AppItem obj1) {
		if (obj != null && obj1 != null) {
			String s = obj.getTitle();
			String s1 = obj1.getTitle();
			if (s != null && s1 != null)
				return s.compareTo(s1);
		}
		return 0;
	}
}
