package com.peldarex.tabletios;

import android.graphics.Bitmap;

import com.peldarex.tabletios.items.ShortcutItem;

import iandroid.function.Function6;

import java.util.HashMap;
import java.util.Vector;

/**
 * Rebuilds one shortcut per stored row: scales the stored bitmap, keeps the intent bytes, and
 * places it by screenId and position like an activity, falling back to overflow. Always returns
 * true.
 */
class IconLoadCallback implements Function6 {
	private final IconLoader iconPool;
	final PageLoader loader;
	private final HashMap cellMap;
	private final Vector overflow;

	IconLoadCallback(PageLoader parent, IconLoader iconPool, HashMap cellMap,
			Vector overflow) {
		this.loader = parent;
		this.iconPool = iconPool;
		this.cellMap = cellMap;
		this.overflow = overflow;
	}

	@Override
	public Object call(Object screenId, Object rawIcon, Object itemId,
			Object intentBlob, Object posInScreen, Object title) {
		return loadShortcut((Long) screenId, (Bitmap) rawIcon, (Long) itemId,
				(byte[]) intentBlob, (Integer) posInScreen, (String) title);
	}

	public Boolean loadShortcut(Long screenId, Bitmap rawIcon, Long itemId,
			byte[] intentBlob, Integer posInScreen, String title) {
		ShortcutItem shortcut = new ShortcutItem();
		shortcut.id = itemId;
		shortcut.title = title;
		Bitmap scaledIcon = iconPool.scaleBitmap(rawIcon, true);
		shortcut.setIcon(scaledIcon);
		shortcut.setIntentBytes(intentBlob);
		if (!loader.placeItem(screenId.longValue(), posInScreen.intValue(),
				cellMap, shortcut)) {
			overflow.add(shortcut);
		}
		return true;
	}
}
