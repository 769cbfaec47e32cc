package com.peldarex.tabletios;

import android.graphics.Bitmap;

import com.peldarex.tabletios.items.ShortcutItem;

import iandroid.function.Function6;

import java.util.HashMap;
import java.util.Vector;

/**
 * Rebuilds one shortcut per stored row: scales the stored bitmap, keeps the intent bytes, and
 * places it by folderId and position like an activity, falling back to overflow. Always returns
 * true.
 */
class IconLoadCallback implements Function6 {
	private final IconLoader iconLoader;
	final PageLoader loader;
	private final HashMap folders;
	private final Vector overflow;

	IconLoadCallback(PageLoader parent, IconLoader iconLoader, HashMap folders,
			Vector overflow) {
		this.loader = parent;
		this.iconLoader = iconLoader;
		this.folders = folders;
		this.overflow = overflow;
	}

	@Override
	public Object call(Object folderId, Object rawIcon, Object itemId,
			Object intentBlob, Object location, Object title) {
		return loadShortcut((Long) folderId, (Bitmap) rawIcon, (Long) itemId,
				(byte[]) intentBlob, (Integer) location, (String) title);
	}

	public Boolean loadShortcut(Long folderId, Bitmap rawIcon, Long itemId,
			byte[] intentBlob, Integer location, String title) {
		ShortcutItem shortcut = new ShortcutItem();
		shortcut.id = itemId;
		shortcut.title = title;
		shortcut.setIcon(iconLoader.scaleBitmap(rawIcon, true));
		shortcut.setIntentBytes(intentBlob);
		if (!loader.placeItem(folderId.longValue(), location.intValue(),
				folders, shortcut)) {
			overflow.add(shortcut);
		}
		return true;
	}
}
