/*
 * Creates the launcher's SQLite tables on first open and remembers that it did, so the first load
 * can tell a new database from an existing one.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The schema of the launcher database that AppDatabase queries. Folder -1 is the top level; a new
 * shortcut or folder has location -1 until it is placed; version -1 marks a title or icon that is
 * not cached from a package.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
	private static final String NAME = "launcher.db";
	private static final int VERSION = 1;

	private boolean created;

	public AppDatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the database file does not yet exist, on the
		// first getReadableDatabase or getWritableDatabase call.
		db.execSQL("create table applications (package text, activity text, folder integer default -1, location integer, title text, titleCachedVersion integer default -1, icon blob, iconCachedVersion integer default -1, dead integer default 0)");
		// The unique pair keeps at most one stored type per component.
		db.execSQL("create table appTypes (package text, activity text, type text, unique (package, activity))");
		db.execSQL("create table shortcuts (id integer primary key, title text, icon blob, intent blob, folder integer default -1, location integer default -1)");
		db.execSQL("create table folders (id integer primary key, title text, location integer default -1, cachedContent blob)");
		db.execSQL("create table preferences (key text, value blob)");
		created = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * True once, for the first load after this helper created the database: that load sets up the
	 * dock; later loads in the same process find the dock stored.
	 */
	public boolean isFirstLoad() {
		// Reading clears the flag, so a second call returns false; a call before the database is
		// first opened also returns false.
		boolean first = created;
		created = false;
		return first;
	}
}
