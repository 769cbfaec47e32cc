/*
 * Pairs a folder item with its stored location, as read from the database.
 */
package com.peldarex.tabletios.data;

import com.peldarex.tabletios.items.AppItem;

/**
 * A folder read from the database and its packed location.
 */
public class FolderEntry {
	public AppItem item;
	public int location;
}
