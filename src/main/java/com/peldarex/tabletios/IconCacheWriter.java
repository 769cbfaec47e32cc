/*
 * Drains AppDatabase.pendingIcons one app icon per run: under the map's lock it removes one entry
 * and reposts itself while entries remain, then writes the icon through updateAppIcon with its
 * queued version.
 */
package com.peldarex.tabletios;

import android.content.ComponentName;
import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes one queued app icon to the database and reschedules itself while
 * more icons remain queued.
 */
class IconCacheWriter implements Runnable
{
	final AppDatabase appDatabase;

	IconCacheWriter(AppDatabase appDatabase)
	{
		this.appDatabase = appDatabase;
	}

	@Override
	public void run()
	{
		ComponentName target;
		BitmapEntry entry;
		synchronized (appDatabase.pendingIcons)
		{
			if (appDatabase.pendingIcons.isEmpty())
				return;
			Iterator iterator = appDatabase.pendingIcons.entrySet().iterator();
			// HashMap iteration order is unspecified, so icons are written in no set order.
			Map.Entry entryObject = (Map.Entry) iterator.next();
			target = (ComponentName) entryObject.getKey();
			entry = (BitmapEntry) entryObject.getValue();
			appDatabase.pendingIcons.remove(target);
			// Reposting under the lock pairs with cacheAppIcon, which posts only when the map was
			// empty.
			if (!appDatabase.pendingIcons.isEmpty())
			{
				Application application = (Application) appDatabase.context.getApplicationContext();
				application.postToWorker(this);
			}
		}
		Bitmap bitmap = (Bitmap) entry.bitmapRef.get();
		if (bitmap != null && !bitmap.isRecycled())
		{
			appDatabase.updateAppIcon(target.getPackageName(), target.getClassName(), bitmap, entry.version);
		}
	}
}
