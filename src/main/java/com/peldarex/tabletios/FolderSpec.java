package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

/**
 * Size of the closed folder's frame in the open animation, and the one item that flies out of it
 * when only that item is shown (null: the items of the open page).
 */
public class FolderSpec {
	public int width;
	public int height;
	public AppItem singleItem;

	public FolderSpec(DeviceProfile profile) {
		width = profile.iconWidth;
		height = profile.folderIconHeight;
	}
}
