package com.peldarex.tabletios;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.support.v4.util.LongSparseArray;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.items.ShortcutItem;
import com.peldarex.tabletios.data.FolderEntry;

import iandroid.function.Action3;
import iandroid.function.Function6;
import iandroid.util.ObjectPair;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * An access layer for application database, applications, shortcuts, and folders
 * all of which are stored in the app-specific database.
 */
public class AppDatabase
{
	// the singleton instance
	private static AppDatabase instance;

	// the helper instance that owns that database
	private AppDatabaseHelper helper;
	
	// the SQLite database instance of this singleton instance
	SQLiteDatabase database;
	// the application context this instance was created for
	Context context;
	
	// app icons waiting to be written to the database, keyed by component
	HashMap pendingIcons = new HashMap();
	
	/**
	 * The runnable method that saves icon cache to the database.
	 * 
	 * @see #cacheAppIcon
	 */
	private final Runnable iconCacheTask = new IconCacheWriter(this);

	/**
	 * Folder icons waiting to be written to the database, keyed by folder ID
	 * and held by soft references.
	 */
	LongSparseArray softCache = new LongSparseArray();

	/**
	 * The runnable method that saves all icons in soft cache to the database.
	 * 
	 * @see #cacheFolderIcon
	 */
	private final Runnable folderCacheTask = new FolderCacheWriter(this);

	/**
	 * Gets the singleton instance of this class.
	 *
	 * @param context Context of the instance
	 * @return database instance from the given context.
	 */
	public static AppDatabase getInstance(Context context)
	{
		Context app = context.getApplicationContext();
		// A different application context replaces the cached instance, which reopens the database
		// and purges dead rows again.
		if (AppDatabase.instance == null || AppDatabase.instance.context != app)
		{
			AppDatabase.instance = new AppDatabase(app);
		}
		return AppDatabase.instance;
	}

	private AppDatabase(Context context)
	{
		this.context = context;
		helper = new AppDatabaseHelper(context.getApplicationContext());
		database = helper.getWritableDatabase();
		// delete all applications marked dead
		database.delete("applications", "dead<>0", null);
	}

	/**
	 * True once, for the first load after the database was created.
	 */
	public boolean isFirstLoad()
	{
		return helper.isFirstLoad();
	}

	public void beginTransaction()
	{
		database.beginTransaction();
	}

	public void endTransaction()
	{
		database.endTransaction();
	}

	public void setTransactionSuccessful()
	{
		database.setTransactionSuccessful();
	}

	public boolean isAppHidden(String packageName, String activityName)
	{
		// Only rows with a negative location count as hidden.
		Cursor cursor = database.query("applications", new String[] { "package"}, "package = ? and activity = ? and location < 0", new String[] { packageName, activityName }, null, null, null);
		boolean found;
		if (cursor != null)
		{
			try
			{
				found = cursor.moveToNext();
			}
			finally
			{
				cursor.close();
			}
		}
		else
		{
			found = false;
		}
		return found;
	}

	/**
	 * Gets a vector of launcher apps whose database row has a negative location.
	 * @param activity The launcher activity
	 * @param loadIcon Passed on to the creation of each item
	 * @return a vector of the matching launcher apps.
	 */
	public Vector getHiddenApps(LauncherActivity activity, boolean loadIcon)
	{
		Vector vector = new Vector();
		PackageManager packages = activity.getPackageManager();
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		List installed = packages.queryIntentActivities(intent, 0);
		for (int i = 0; i < installed.size(); i++)
		{
			ResolveInfo resolve = (ResolveInfo) installed.get(i);
			if (isAppHidden(resolve.activityInfo.applicationInfo.packageName,  resolve.activityInfo.name))
			{
				vector.add(activity.createAppItem(resolve, packages, loadIcon));
			}
		}
		return vector;
	}

	/**
	 * Checks whether the specified application has a stored icon with a
	 * negative cache version.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @return true if such an icon is stored; otherwise false.
	 */
	public boolean hasSavedIcon(String packageName, String activityName)
	{
		// A negative version marks an icon saved through saveAppIcon; cleared rows hold a null
		// icon and do not match.
		Cursor c = database.query("applications", new String[] { "location"}, "package=? and activity=? and icon is not null and iconCachedVersion < 0", new String[]
		{ packageName, activityName }, null, null, null);
		try
		{
			return c.getCount() > 0;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Checks whether the specified application is assigned an app-type.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @return true if the app is already assigned an application type.
	 */
	public boolean hasAppType(String packageName, String activityName)
	{
		Cursor c = database.query("appTypes", new String[] { "type"}, "package=? and activity=?", new String[] { packageName, activityName }, null, null, null);
		try
		{
			return c.getCount() > 0;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Loads the app icon information (icon and cache index), from the database
	 * to the specified icon information structure.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param info the structure to load the info into
	 * @return true if the app information is loaded; otherwise false.
	 */
	public boolean loadAppIconInfo(String packageName, String activityName, ObjectPair info)
	{
		Cursor c = database.query("applications", new String[] { "icon", "iconCachedVersion" }, "package = ? and activity = ?", new String[] { packageName, activityName }, null, null, null);
		if (c == null)
			return false;
		try
		{
			// Only the first matching row is read. A null icon returns false and leaves info
			// untouched.
			while (c.moveToNext())
			{
				int cachedVersion;

				byte[] data = c.getBlob(0);
				cachedVersion = c.getInt(1);

				if (data == null)
					return false;
				info.first = BitmapUtils.decodeBitmap(data);
				info.second = cachedVersion;
				return true;
			}
		}
		finally
		{
			c.close();
		}
		return false;
	}

	/**
	 * Deletes the application types of the specified application.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 */
	public void deleteAppTypes(String packageName, String activityName)
	{
		database.delete("appTypes", "package=? and activity=?", new String[] { packageName, activityName });
	}

	/**
	 * Deletes all app-type rows of the specified type.
	 * @param appType Type of the rows to delete.
	 */
	public void deleteAppsOfType(int appType)
	{
		String typeString = AppTypeResolver.getTypeName(appType);
		// An unknown type has no name, so nothing is deleted.
		if (typeString != null)
			database.delete("appTypes", "type=?", new String[] { typeString });
	}

	/**
	 * Saves the icon of the specified app, specified by its package and
	 * activity names, to the applications table, with a cache version of -1.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param bitmap Bitmap of the icon.
	 */
	public void saveAppIcon(String packageName, String activityName, Bitmap bitmap)
	{
		byte icon[] = null;
		ComponentName key = new ComponentName(packageName, activityName);
		// Dropping the queued icon first keeps the background writer from later overwriting this
		// saved icon with a cached one.
		synchronized (pendingIcons)
		{
			pendingIcons.remove(key);
		}
		if (bitmap != null)
		{
			icon = BitmapUtils.toPngBytes(bitmap);
		}
		ContentValues values = new ContentValues();
		// A null bitmap, or one that yields no bytes, stores a null icon.
		if (icon == null)
		{
			values.putNull("icon");
		}
		else
		{
			values.put("icon", icon);
		}
		// -1 marks the icon as saved rather than cached, so markPackageRemoved and clearAppIcons
		// leave it in place.
		values.put("iconCachedVersion", Integer.valueOf(-1));
		// Only updates; no row is created for an app that has none.
		database.update("applications", values, "package=? and activity=?", new String[] { packageName, activityName });
	}

	/**
	 * Discards the app and folder icons still waiting to be written.
	 * @see #cacheAppIcon
	 * @see #cacheFolderIcon
	 */
	public void clearCaches()
	{
		synchronized (pendingIcons)
		{
			pendingIcons.clear();
		}
		synchronized (softCache)
		{
			softCache.clear();
		}
	}

	/**
	 * Updates the icon and the cached version of an application.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param bitmap Bitmap of the icon.
	 * @param cachedVersion New cache version.
	 */
	public void updateAppIcon(String packageName, String activityName, Bitmap bitmap, int cachedVersion)
	{
		// A recycled bitmap is skipped without any write; the bitmap must not be null.
		if (!bitmap.isRecycled())
		{
			byte[] icon = BitmapUtils.toPngBytes(bitmap);
			ContentValues values = new ContentValues();
			values.put("icon", icon);
			values.put("iconCachedVersion", Integer.valueOf(cachedVersion));
			database.update("applications", values, "package=? and activity=?", new String[] { packageName, activityName });
		}
	}

	/**
	 * Queues the given icon for the specified app for later writing to the
	 * database. The icon is not written immediately; a background task
	 * writes the queued icons one by one.
	 * 
	 * @see #updateAppIcon
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param bitmap Bitmap of the icon.
	 * @param version New cache version.
	 */
	public void cacheAppIcon(String packageName, String activityName, Bitmap bitmap, int version)
	{
		ComponentName key = new ComponentName(packageName, activityName);
		synchronized (pendingIcons)
		{
			// The writer reposts itself while entries remain, so a post is needed only when the
			// map was empty. A second icon for the same component replaces the first, and the
			// latest wins.
			boolean schedule = pendingIcons.isEmpty();
			pendingIcons.put(key, new BitmapEntry(bitmap, version));
			if (schedule)
			{
				Application application = (Application) context.getApplicationContext();
				application.postToWorker(iconCacheTask);
			}
		}
	}

	/**
	 * Updates the icon of a shortcut.
	 * @param id The shortcut ID.
	 * @param bitmap Bitmap of the new icon.
	 */
	public void updateShortcutIcon(long id, Bitmap bitmap)
	{
		byte[] icon = BitmapUtils.toPngBytes(bitmap);
		ContentValues values = new ContentValues();
		values.put("icon", icon);
		database.update("shortcuts", values, "id = ?", new String[] { Long.toString(id) });
	}

	/**
	 * Updates a title of an application and its cached version.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param title New title.
	 * @param version Version of the new title.
	 */
	public void updateAppTitle(String packageName, String activityName, String title, int version)
	{
		ContentValues values = new ContentValues();
		// A null title is stored as NULL.
		if (title == null)
		{
			values.putNull("title");
		}
		else
		{
			values.put("title", title);
		}
		values.put("titleCachedVersion", Integer.valueOf(version));
		database.update("applications", values, "package = ? and activity = ?", new String[] { packageName, activityName });
	}

	/**
	 * Updates the title of a shortcut.
	 * @param id Shortcut ID.
	 * @param title New shortcut title.
	 */
	public void updateShortcutTitle(long id, String title)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		database.update("shortcuts", values, "id = ?", new String[] { Long.toString(id) });
	}

	/**
	 * Gets the placement of an app.
	 * @param item App item.
	 * @return structure denoting the placement. If the app is not found, return null.
	 */
	public ItemPlacement getPlacement(AppItem item)
	{
		Cursor cursor = null;
		if (item instanceof ShortcutItem)
		{
			ShortcutItem shortcut = (ShortcutItem)item;
			cursor = database.query("shortcuts", new String[] { "location", "folder" }, "id = ?", new String[] { Long.toString(shortcut.id) }, null, null, null);
		}
		else
		{
			String packageName = item.getPackageName();
			String activityName = item.getActivityName();
			// Apps without both names cannot be looked up.
			if (packageName == null || activityName == null)
				return null;
			cursor = database.query("applications", new String[] { "location", "folder" }, "package = ? and activity = ?", new String[] { packageName, activityName }, null, null, null);
		}
		try
		{
			// Only the first matching row is used.
			while (cursor.moveToNext())
			{
				ItemPlacement placement = new ItemPlacement();
				placement.location = cursor.getInt(0);
				placement.folder = cursor.getLong(1);
				return placement;
			}
		}
		finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Gets the cached application title of an activity.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param version Cache version the title must have. A negative value
	 *          matches any title with a negative cache version.
	 * @return the application title if it's cached; otherwise null.
	 */
	public String getAppTitle(String packageName, String activityName, int version)
	{
		if (packageName == null || activityName == null)
		{
			return null;
		}
		// The version is an int, so only a number or "< 0" is appended. For example, 3 gives
		// "titleCachedVersion=3" and -1 gives "titleCachedVersion< 0".
		Cursor cursor = database.query("applications", new String[] { "title"}, "package = ? and activity = ? and titleCachedVersion" + (version < 0 ? "< 0" : "=" + version), new String[] { packageName, activityName }, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				return cursor.getString(0);
			}
		}
		finally
		{
			cursor.close();
		}
		return null;
	}
	
	public FolderItem createFolder(HomeScreenController controller, String name)
	{
		ContentValues values = new ContentValues();
		values.put("title", name);
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value becomes
		// the folder ID.
		long id = database.insert("folders", null, values);
		FolderItem folder = new FolderItem(controller);
		folder.title = name;
		folder.id = id;
		// Until an item is stored in it, the folder has no rows pointing at it and loadFolders
		// deletes it.
		folder.isNew = true;
		return folder;
	}

	/**
	 * Creates a shortcut from the string title, bitmap icon and a given intent
	 * 
	 * @param title Title of the shortcut.
	 * @param bitmap Bitmap of the icon.
	 * @param intent Intent of the shortcut.
	 * @return the shortcut item.
	 */
	public ShortcutItem createShortcut(String title, Bitmap bitmap, Intent intent)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		ByteArrayOutputStream outStreamPng = new ByteArrayOutputStream();
		byte[] shortcutIcon;
		try
		{
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStreamPng);
			shortcutIcon = outStreamPng.toByteArray();
		}
		finally
		{
			try
			{
				outStreamPng.close();
			}
			catch (Throwable ignore)
			{
			}
		}
		values.put("icon", shortcutIcon);
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// The bytes are taken before the parcel is recycled and reused.
		byte[] marshalled = p.marshall();
		p.recycle();

		values.put("intent", marshalled);

		long id = database.insert("shortcuts", null, values);

		ShortcutItem item = new ShortcutItem();
		item.title = title;
		item.id = id;
		item.setIcon(bitmap);
		item.intent = intent;

		return item;
	}

	/**
	 * Deletes the specified folder from the database. The applications and
	 * shortcuts within the folder are moved to the top level at location 65535.
	 * @param folder the folder to delete.
	 */
	public void deleteFolder(FolderItem folder)
	{
		database.delete("folders", "id=" + folder.id, null);
		ContentValues values = new ContentValues();
		values.put("folder", Integer.valueOf(-1));
		// Folder -1 is the top level, the same value setAppLocation uses.
		values.put("location", Integer.valueOf(65535));
		database.update("applications", values, "folder=" + folder.id, null);
		database.update("shortcuts", values, "folder = ?", new String[] { Long.toString(folder.id) });
	}

	/**
	 * Sets the application location of the specified package and activity. The
	 * application, if currently resides at a folder, will be moved to the
	 * top-level folder at the specified location.
	 * 
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param location Application location.
	 */
	public void setAppLocation(String packageName, String activityName, int location)
	{
		ContentValues values = new ContentValues();
		values.put("folder", Long.valueOf(-1));
		values.put("location", Integer.valueOf(location));
		// When no row matches, a new row is inserted that also carries the package and activity.
		if (database.update("applications", values, "package=? and activity=?", new String[] { packageName, activityName }) == 0)
		{
			values.put("package", packageName);
			values.put("activity", activityName);
			database.insert("applications", null, values);
		}
	}

	/**
	 * Sets the location of the specified application item.
	 * @param item The item to be repositioned.
	 * @param location The new location of the item.
	 */
	public void setItemLocation(AppItem item, int location)
	{
		// Folders and shortcuts are only updated; only apps get a row inserted when none exists.
		if (item instanceof FolderItem)
		{
			long id = ((FolderItem) item).id;
			ContentValues values = new ContentValues();
			values.put("location", Integer.valueOf(location));
			database.update("folders", values, "id=" + id, null);
		}
		else if (item instanceof ShortcutItem)
		{
			ShortcutItem shortcut = (ShortcutItem)item;
			ContentValues values = new ContentValues();
			values.put("location", Integer.valueOf(location));
			values.put("folder", Long.valueOf(-1));
			database.update("shortcuts", values, "id = ?", new String[] { Long.toString(shortcut.id) });
		}
		else
		{
			setAppLocation(item.getPackageName(), item.getActivityName(), location);
		}
	}

	/**
	 * Marks all applications under the specified package as dead and clears
	 * their cached icons and titles. Dead rows are deleted when this class is
	 * next instantiated.
	 * @param packageName Name of the package.
	 */
	public void markPackageRemoved(String packageName)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Every activity of the package is marked, whether placed or not.
		values.put("dead", Integer.valueOf(1));
		db.update("applications", values, "package = ?", new String[] { packageName });
		values.clear();
		values.putNull("icon");
		values.put("iconCachedVersion", Integer.valueOf(-1));
		// Only cached icons and titles (version >= 0) are cleared; ones saved with version -1 are
		// kept.
		db.update("applications", values, "package = ? and iconCachedVersion>=0", new String[] { packageName });
		values.clear();
		values.putNull("title");
		values.put("titleCachedVersion", Integer.valueOf(-1));
		db.update("applications", values, "package = ? and titleCachedVersion>=0", new String[] { packageName });
	}

	public void restoreApp(AppItem item)
	{
		ContentValues values = new ContentValues();
		// Clearing the flag keeps the row from being purged when the next instance is built.
		values.put("dead", Integer.valueOf(0));
		database.update("applications", values, "package = ? and activity = ?", new String[] { item.getPackageName(), item.getActivityName() });
	}

	/**
	 * Deletes a shortcut and its placement.
	 * @param id Shortcut ID.
	 */
	public void deleteShortcut(long id)
	{
		database.delete("shortcuts", "id = ?", new String[] { Long.toString(id) });
	}

	/**
	 * Gets title of a shortcut.
	 * @param id Shortcut ID.
	 * @return the shortcut title.
	 */
	public String getShortcutTitle(long id)
	{
		Cursor cursor = database.query("shortcuts", new String[] { "title" }, "id = ?", new String[] { Long.toString(id) }, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				return cursor.getString(0);
			}
		}
		finally
		{
			cursor.close();
		}
		return null;
	}

	/**
	 * Gets the icon of a shortcut.
	 * @param id Shortcut ID.
	 * @return the shortcut icon.
	 */
	public Bitmap getShortcutIcon(long id)
	{
		Cursor cursor = database.query("shortcuts", new String[] { "icon" }, "id = ?", new String[] { Long.toString(id) }, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				byte[] data = cursor.getBlob(0);
				if (data == null)
				{
					return null;
				}
				return BitmapUtils.decodeBitmap(data);
			}
		}
		finally
		{
			cursor.close();
		}
		return null;
	}

	/**
	 * Gets the folder title.
	 * 
	 * @param id ID of the folder.
	 * @return the folder title.
	 */
	public String getFolderTitle(long id)
	{
		Cursor cursor = database.query("folders", new String[] { "title" }, "id = ?", new String[] { Long.toString(id) }, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				return cursor.getString(0);
			}
		}
		finally
		{
			cursor.close();
		}
		return null;
	}

	/**
	 * Moves the specified application to an application folder at the specified
	 * location.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param folder ID of the new folder to put the application in.
	 * @param location Location inside the folder.
	 */
	public void setAppFolder(String packageName, String activityName, long folder, int location)
	{
		ContentValues values = new ContentValues();
		values.put("folder", Long.valueOf(folder));
		values.put("location", Integer.valueOf(location));
		// When no row matches, a new row is inserted that also carries the package and activity.
		if (database.update("applications", values, "package=? and activity=?", new String[] { packageName, activityName }) == 0)
		{
			values.put("package", packageName);
			values.put("activity", activityName);
			database.insert("applications", null, values);
		}
	}

	/**
	 * Moves the specified application to an application folder at the specified
	 * location.
	 * @param item Item to add to the folder.
	 * @param folder ID of the new folder to put the application in.
	 * @param location Location inside the folder.
	 */
	public void setItemFolder(AppItem item, long folder, int location)
	{
		if (item instanceof ShortcutItem)
		{
			ShortcutItem shortcut = (ShortcutItem)item;
			ContentValues values = new ContentValues();
			values.put("folder", Long.valueOf(folder));
			values.put("location", Integer.valueOf(location));
			database.update("shortcuts", values, "id = ?", new String[] { Long.toString(shortcut.id) });
		}
		else
		{
			setAppFolder(item.getPackageName(), item.getActivityName(), folder, location);
		}
	}

	/**
	 * Deletes folders that hold no applications or shortcuts, then loads the
	 * remaining application folders from the database into memory.
	 * @return a vector of application folders loaded from the database.
	 */
	public Vector loadFolders(HomeScreenController controller)
	{
		// Folders with no application or shortcut pointing at them are removed before reading, so
		// none of them is returned.
		database.execSQL("delete from folders where (not exists (select * from applications where applications.folder=folders.id))and (not exists (select * from shortcuts where shortcuts.folder=folders.id))");
		Cursor cursor = database.query("folders", new String[] { "id", "title", "location"}, null, null, null, null, null);
		try
		{
			long id;
			String title;
			int location;
			FolderEntry entry;
			FolderItem folder;
			Vector vector = new Vector();
			while (cursor.moveToNext())
			{
				id = cursor.getLong(0);
				title = cursor.getString(1);
				location = cursor.getInt(2);
				entry = new FolderEntry();
				folder = new FolderItem(controller);
				folder.id = id;
				folder.title = title;
				entry.item = folder;
				entry.location = location;
				vector.add(entry);
			}
			return vector;
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * Renames an application folder.
	 * @param folder Folder to rename.
	 * @param name New name of the folder.
	 */
	public void renameFolder(FolderItem folder, String name)
	{
		ContentValues values = new ContentValues();
		values.put("title", name);
		database.update("folders", values, "id = ?", new String[] { Long.toString(folder.id) });
	}

	/**
	 * Clears all cached application titles.
	 */
	public void clearAppTitles()
	{
		ContentValues values = new ContentValues();		
		values.putNull("title");
		values.put("titleCachedVersion", Integer.valueOf(-1));
		// Only cached titles are cleared; ones stored with version -1 are kept.
		database.update("applications", values, "titleCachedVersion >= 0", null);
	}

	/**
	 * Sets the application type.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param type The new type of the application.
	 */
	public void setAppType(String packageName, String activityName, int type)
	{
		String typeName = AppTypeResolver.getTypeName(type);
		// A type with no name deletes the app's type rows instead of storing one.
		if (typeName != null)
			insertAppType(packageName, activityName, typeName);
		else
			deleteAppTypes(packageName, activityName);
	}

	/**
	 * Inserts an application type row to the database.
	 * @param packageName Name of the package.
	 * @param activityName Name of the activity.
	 * @param type Type of the application.
	 */
	public void insertAppType(String packageName, String activityName, String type)
	{
		// "or replace" overwrites an existing row only where it conflicts with a uniqueness
		// constraint of the table.
		String sql = "insert or replace into appTypes(package,activity,type) values (?, ?, ?)";
		database.execSQL(sql, new Object[] { packageName, activityName, type });
	}

	/**
	 * Gets the logo stored in the preferences table.
	 * @return the bitmap of the logo, or null if none is stored.
	 */
	public Bitmap getLogo()
	{
		Cursor cursor = database.query("preferences", new String[] { "value"}, "key=?", new String[] { "logo"}, null, null, null);
		try
		{
			// Only the first row is decoded.
			while (cursor.moveToNext())
			{
				byte[] data = cursor.getBlob(0);
				return BitmapUtils.decodeBitmap(data);
			}
		}
		finally
		{
			cursor.close();
		}
		return null;
	}

	/**
	 * Checks if the home screen has a logo.
	 * @return true if the home screen has a logo; otherwise false.
	 */
	public boolean hasLogo()
	{
		Cursor cursor = database.query("preferences", new String[] { "key"}, "key=?", new String[] { "logo"}, null, null, null);
		try
		{
			return cursor.getCount() > 0;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Sets the new logo of the home screen.
	 * 
	 * @param bitmap Bitmap to use.
	 */
	public void setLogo(Bitmap bitmap)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("value", BitmapUtils.toPngBytes(bitmap));
		// Updates the stored row, and inserts one only when no logo row exists yet.
		if (db.update("preferences", values, "key=?", new String[] { "logo" }) == 0)
		{
			values.put("key", "logo");
			db.insert("preferences", null, values);
		}
	}

	public void deleteLogo()
	{
		database.delete("preferences", "key=?", new String[] { "logo" });
	}
	
	/**
	 * Queues the new icon of the given folder for writing by a background task.
	 * @param folderId ID of the modified folder.
	 * @param bitmap New icon of the folder.
	 */
	public void cacheFolderIcon(long folderId, Bitmap bitmap)
	{
		synchronized (softCache)
		{
			// The same one-post rule as cacheAppIcon applies. The soft reference lets the bitmap
			// be collected before the write, and the writer then skips it.
			boolean schedule = softCache.size() == 0;
			softCache.put(folderId, new SoftReference(bitmap));
			if (schedule)
			{
				Application application = (Application) context.getApplicationContext();
				application.postToWorker(folderCacheTask);
			}
		}
	}
	
	public Bitmap getFolderIcon(long id)
	{
		// The ID is a long, so only a number is concatenated into the clause.
		Cursor cursor = database.query("folders", new String[] { "cachedContent" }, "id=" + id, null, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				byte[] data = cursor.getBlob(0);
				if (data == null)
				{
					return null;
				}
				return BitmapUtils.decodeBitmap(data);
			}
		}
		finally
		{
			cursor.close();
		}
		return null;
	}
	
	/**
	 * Clears the cached icons of all applications.
	 * @param db Database to work with.
	 */
	public static void clearAppIcons(SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		values.putNull("icon");
		values.put("iconCachedVersion", Integer.valueOf(-1));
		// Only cached icons are cleared; saved ones with version -1 are kept.
		db.update("applications", values, "iconCachedVersion>=0", null);
	}
	
	/**
	 * Resets the cached icons of all applications.
	 * 
	 * Icons still waiting to be written are discarded and the pending
	 * background task is removed before the database is modified.
	 */
	public void resetAppIcons()
	{
		synchronized (pendingIcons)
		{
			// The queue is emptied and the writer removed before the table is cleared, so queued
			// icons are not written back on top of it.
			pendingIcons.clear();
			Application application = (Application) context.getApplicationContext();
			application.removeFromWorker(iconCacheTask);
		}
		clearAppIcons(helper.getWritableDatabase());
	}
	
	
	/**
	 * Clears the folder contents from the database.
	 * @param db Database to work with.
	 */
	public static void clearFolderContents(SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		values.putNull("cachedContent");
		db.update("folders", values, null, null);
	}

	/**
	 * Resets all application folder icons.
	 * 
	 * Folder icons still waiting to be written are discarded and the pending
	 * background task is removed before the database is modified.
	 */
	public void resetFolderIcons()
	{
		// wipe out background worker's work first
		synchronized (softCache)
		{
			// The queue is emptied and the writer removed before the contents are cleared, so
			// queued icons are not written back on top of them.
			softCache.clear();
			Application application = (Application) context.getApplicationContext();
			application.removeFromWorker(folderCacheTask);
		}
		clearFolderContents(helper.getWritableDatabase());
	}
	
	/**
	 * Packs two short integers into one int value.
	 * @param high The high 16 bits.
	 * @param low The low 16 bits.
	 * @return the packed int value.
	 */
	public static int packShorts(int high, int low)
	{
		// Only low is masked, so high must fit in 16 bits. For example, packShorts(2, 5) is
		// 0x00020005 = 131077.
		return high << 16 | low & 0xFFFF;
	}

	/**
	 * Gets the high word of the packed integer value.
	 * @param packedValue The packed value.
	 * @return the high word from the packed value.
	 */
	public static int getHighWord(int packedValue)
	{
		// The shift is unsigned, so the result is always 0..65535. packShorts(-1, 0) gives a high
		// word of 65535, not -1.
		return packedValue >>> 16;
	}

	/**
	 * Gets the low word of the packed integer value.
	 * @param packedValue The packed value.
	 * @return the low word from the packed value.
	 */
	public static int getLowWord(int packedValue)
	{
		// The result is always 0..65535. packShorts(0, -1) gives a low word of 65535.
		return packedValue & 0xFFFF;
	}

	/**
	 * Executes an action for each application type row.
	 * @param action Action to execute on each row.
	 */
	public void forEachAppType(Action3 action)
	{
		Cursor c = database.query("appTypes", new String[] { "type", "package", "activity" }, null, null, null, null, null);
		if (c != null)
		{
			try
			{
				while (c.moveToNext())
				{
					String type = c.getString(0);
					String packageName = c.getString(1);
					String activityName = c.getString(2);
					// The arguments are passed as package, activity, type, not in column order.
					action.call(packageName, activityName, type);
				}
			}
			finally
			{
				c.close();
			}
		}
	}

	/**
	 * Processes every app in the application database.
	 * @param action action to execute. The return value states if the next app
	 *          should continue.
	 */
	public void forEachApp(Function6 action)
	{
		Cursor c = database.query("applications", new String[] { "package", "activity", "folder", "location", "title", "titleCachedVersion" }, null, null, null, null, null);
		if (c != null)
		{
			try
			{
				while (c.moveToNext())
				{
					String packageName = c.getString(0);
					String activity = c.getString(1);
					long folder = c.getLong(2);
					int location = c.getInt(3);
					String title = c.getString(4);
					int titleCacheVersion = c.getInt(5);

					// A false result stops the walk. The result is unboxed, so a null throws
					// NullPointerException.
					if (!((Boolean) action.call(packageName, activity, folder, location, title, titleCacheVersion)))
					{
						return;
					}
				}
			}
			finally
			{
				c.close();
			}
		}
	}

	/**
	 * Processes every shortcut in the application database.
	 * 
	 * @param action action to execute. The return value states if the next app
	 *          should continue.
	 */
	public void forEachShortcut(Function6 action)
	{
		Cursor c = database.query("shortcuts", new String[] { "folder", "icon", "id", "intent", "location", "title" }, null, null, null, null, null);
		try
		{
			while (c.moveToNext())
			{
				long folder = c.getLong(0);
				// Each icon is decoded before the action sees the row, even if the action stops at
				// once.
				Bitmap icon = BitmapUtils.decodeBitmap(c.getBlob(1));
				long id = c.getLong(2);
				byte intentData[] = c.getBlob(3);
				int location = c.getInt(4);
				String title = c.getString(5);
				if (!((Boolean) action.call(folder, icon, id, intentData, location, title)))
					break;
			}
		}
		finally
		{
			c.close();
		}
	}
}
