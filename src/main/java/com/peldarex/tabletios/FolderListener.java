package com.peldarex.tabletios;

/**
 * Told when a folder's open or close animation has ended.
 */
public interface FolderListener {
	void onFolderAnimationEnd(AnimationOpenFolder animation);
}
