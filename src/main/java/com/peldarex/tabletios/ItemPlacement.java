package com.peldarex.tabletios;

/**
 * Where an item is stored: its packed location and its folder id (-1 for none).
 */
public class ItemPlacement {
	public int location;
	public long folder;
}
