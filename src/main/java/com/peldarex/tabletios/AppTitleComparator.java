/*
 * Orders app items by title with String.compareTo, so the order is case-sensitive and goes by
 * UTF-16 code unit. The stored activity reference takes no part in the comparison.
 */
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
	public int compare(Object first, Object second) {
		return compareTitles((AppItem) first, (AppItem) second);
	}

	public int compareTitles(AppItem first, AppItem second) {
		// A null item or a null title on either side makes the pair compare as equal (0).
		if (first != null && second != null) {
			String firstTitle = first.getTitle();
			String secondTitle = second.getTitle();
			if (firstTitle != null && secondTitle != null)
				return firstTitle.compareTo(secondTitle);
		}
		return 0;
	}
}
