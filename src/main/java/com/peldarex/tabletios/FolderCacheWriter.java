/*
 * Drains AppDatabase.softCache one folder icon per run: under the cache lock it takes and removes
 * the first entry and reposts itself while entries remain, then, outside the lock, stores the icon
 * as PNG in folders.cachedContent.
 */
package com.peldarex.tabletios;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Writes one queued folder icon to the database and reschedules itself while
 * more icons remain queued.
 */
class FolderCacheWriter implements Runnable
{
	final AppDatabase appDatabase;

	FolderCacheWriter(AppDatabase appDatabase)
	{
		this.appDatabase = appDatabase;
	}

	@Override
	public void run()
	{
		SoftReference reference;
		Bitmap bitmap;
		long folderId;
		synchronized (appDatabase.softCache)
		{
			if (appDatabase.softCache.size() == 0)
				return;
			folderId = appDatabase.softCache.keyAt(0);
			reference = (SoftReference) appDatabase.softCache.valueAt(0);
			appDatabase.softCache.removeAt(0);
			// Reposting under the lock pairs with cacheFolderIcon, which posts only when the queue
			// was empty.
			if (appDatabase.softCache.size() != 0)
			{
				Application application = (Application) appDatabase.context.getApplicationContext();
				application.postToWorker(this);
			}
		}
		bitmap = (Bitmap) reference.get();
		// The soft reference may have been cleared.
		if (bitmap != null && !bitmap.isRecycled())
		{
			byte[] data = BitmapUtils.toPngBytes(bitmap);
			ContentValues values = new ContentValues();
			values.put("cachedContent", data);
			appDatabase.database.update("folders", values, "id=" + folderId, null);
		}
	}
}
