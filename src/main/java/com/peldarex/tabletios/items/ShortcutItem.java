/*
 * A shortcut item keyed by its row id, whose intent is restored from marshalled Parcel bytes.
 */
package com.peldarex.tabletios.items;

import android.content.Intent;
import android.os.Parcel;

/**
 * A shortcut stored in the shortcuts table under its id.
 */
public class ShortcutItem extends AppItem {
	public long id;

	/**
	 * Rebuilds the intent from the parcel bytes AppDatabase.createShortcut stores.
	 */
	public void setIntentBytes(byte[] data) {
		// Null data leaves the current intent unchanged.
		if (data == null) {
			return;
		}
		Parcel p = Parcel.obtain();
		try {
			p.unmarshall(data, 0, data.length);
			// Rewinding after unmarshall is required, because createFromParcel reads from the
			// current position.
			p.setDataPosition(0);
			intent = Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	@Override
	public String getKey() {
		return Long.toString(id);
	}
}
