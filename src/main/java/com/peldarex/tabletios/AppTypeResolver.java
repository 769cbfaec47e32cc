/*
 * Decides which app component stands for each type id, for the dock, the messages badge and the
 * item menus. Assignments from the database and the menu go into assigned; the apps found by
 * resolving common intents go into found, which getFound() builds on first use. Every query looks
 * at assigned first and falls back to found, so an assignment hides the found app for that type.
 * The methods that read or write the maps directly are synchronized on this resolver.
 */
package com.peldarex.tabletios;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.HiddenItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Which component holds which app type. A type is held by the component assigned to it (the
 * appTypes table, the item menu), else by the app found for it from the installed apps' intents:
 * the dock's dialer, messages, browser and music (or mail) app, and the launcher's own settings
 * item (type 6).
 */
public class AppTypeResolver {
	/** Stored names of the type ids; index 0 and the ids that nothing uses have none. */
	private static final String[] TYPE_NAMES = { null, "dialer", "messages", "calendar", "browser",
			"contacts", "launcherSettings", "search", "settings", "gallery", "clock", "music",
			"camera", "videos", "stock", "weather", "mail", "calculator", "notes", "reminders",
			null, null, "gamecenter", "newsstand" };

	private Context context;
	private AppPreferences preferences;
	/** Type id to the ComponentName assigned to it. */
	private HashMap assigned = new HashMap();
	/** Type id to the ComponentName found for it; made on first use. */
	private HashMap found;
	/** Types of the dock's four slots; the fourth is music, or mail without a music app. */
	private int[] dockTypes = { 1, 2, 4, 11 };

	public AppTypeResolver(Context context) {
		this.context = context.getApplicationContext();
		this.preferences = new AppPreferences(context);
	}

	/**
	 * The stored name of a type id, or null for an unknown id.
	 */
	public static String getTypeName(int type) {
		// Ids 20 and 21 lie inside the table but have no name, so they also give null.
		return type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : null;
	}

	/**
	 * The type id of a stored name, or 0 for an unknown name.
	 */
	public static int parseAppType(String name) {
		// Starting at 1 and skipping null entries means a null name never matches and gives 0.
		for (int i = 1; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i] != null && TYPE_NAMES[i].equals(name))
				return i;
		}
		return 0;
	}

	/**
	 * Records a stored assignment.
	 */
	public void assignType(int type, String pkg, String cls) {
		setType(type, pkg, cls);
	}

	/**
	 * Assigns type to the component, which gives up any other assigned type. A null component
	 * drops the assignment, so the type goes back to the app found for it.
	 */
	public synchronized void setType(int type, String pkg, String cls) {
		if (pkg == null || cls == null) {
			assigned.remove(type);
			return;
		}
		ComponentName cn = new ComponentName(pkg, cls);
		// Dropping the component's old entry first keeps each component on at most one type.
		// Example: with X holding 1, setType(2, X) leaves only 2 mapped to X.
		assigned.values().remove(cn);
		assigned.put(type, cn);
	}

	/**
	 * The component holding type, or null.
	 */
	private synchronized ComponentName getHolder(int type) {
		// An assigned type always wins over the found app, even when the found map also has the
		// type.
		if (assigned.containsKey(type))
			return (ComponentName) assigned.get(type);
		return (ComponentName) getFound().get(type);
	}

	/**
	 * The type the component holds, or 0.
	 */
	public synchronized int getType(String pkg, String cls) {
		if (pkg == null || cls == null)
			return 0;
		ComponentName cn = new ComponentName(pkg, cls);
		for (Iterator i = assigned.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (cn.equals(e.getValue()))
				return (Integer) e.getKey();
		}
		for (Iterator i = getFound().entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			// A found entry counts only when no assignment covers its type: if X is found for type
			// 1 but Y is assigned to 1, X gets 0.
			if (cn.equals(e.getValue()) && !assigned.containsKey(e.getKey()))
				return (Integer) e.getKey();
		}
		return 0;
	}

	public int getType(AppItem item) {
		return getType(item.getPackageName(), item.getClassName());
	}

	/**
	 * The type the item should have now.
	 */
	public int resolveType(AppItem item) {
		return getType(item);
	}

	public Object getTypeData(AppItem item) {
		return getTypeName(item.type);
	}

	/**
	 * Whether any component of pkg holds a type.
	 */
	public synchronized boolean isPinnedPackage(String pkg) {
		// Every type id is checked through getHolder, so both assigned and found holders count,
		// and found is built if needed.
		for (int type = 1; type < TYPE_NAMES.length; type++) {
			ComponentName cn = getHolder(type);
			if (cn != null && cn.getPackageName().equals(pkg))
				return true;
		}
		return false;
	}

	/**
	 * Whether the component holds type as the app found for it, not by an assignment.
	 */
	public synchronized boolean isFixedType(int type, String pkg, String cls) {
		// Only found is read here; type 0 always gives false.
		ComponentName cn = (ComponentName) getFound().get(type);
		return type != 0 && cn != null && cn.equals(new ComponentName(pkg, cls));
	}

	/**
	 * Whether pkg is the package of the messages app (type 2), which gets the unread SMS count.
	 */
	public boolean isMessagesPackage(String pkg) {
		ComponentName cn = getHolder(2);
		return cn != null && cn.getPackageName().equals(pkg);
	}

	private synchronized ComponentName getDockHolder(int slot) {
		// getFound() runs first because building it may switch dockTypes[3] from music to mail;
		// reading the slot before that could give the wrong type.
		getFound();
		return getHolder(dockTypes[slot]);
	}

	private boolean isDockApp(int slot, String pkg, String cls) {
		ComponentName cn = getDockHolder(slot);
		return cn != null && cn.getPackageName().equals(pkg) && cn.getClassName().equals(cls);
	}

	public boolean isFirstDockApp(String pkg, String cls) {
		return isDockApp(0, pkg, cls);
	}

	public boolean isSecondDockApp(String pkg, String cls) {
		return isDockApp(1, pkg, cls);
	}

	public boolean isThirdDockApp(String pkg, String cls) {
		return isDockApp(2, pkg, cls);
	}

	public boolean isFourthDockApp(String pkg, String cls) {
		return isDockApp(3, pkg, cls);
	}

	/**
	 * Whether pkg is the package of one of the dock's apps.
	 */
	public boolean isDockPackage(String pkg) {
		for (int slot = 0; slot < dockTypes.length; slot++) {
			ComponentName cn = getDockHolder(slot);
			if (cn != null && cn.getPackageName().equals(pkg))
				return true;
		}
		return false;
	}

	public boolean isPinnedComponent(String pkg, String cls) {
		return getType(pkg, cls) != 0;
	}

	/**
	 * The launcher's own package.
	 */
	public boolean isOwnPackage(String pkg) {
		return context.getPackageName().equals(pkg);
	}

	/**
	 * A new item for a component of type: a HiddenItem for a clock (type 10) without a custom
	 * icon, else an AppItem.
	 */
	public AppItem createItem(int type, String pkg, String cls, AppDatabase database) {
		AppItem item;
		// The saved icon is looked up in the database, so a clock with a stored icon becomes a
		// plain AppItem.
		if (type == 10 && !database.hasSavedIcon(pkg, cls))
			item = new HiddenItem(!preferences.isHidingEnabled());
		else
			item = new AppItem();
		item.type = type;
		return item;
	}

	private synchronized HashMap getFound() {
		if (found == null) {
			found = new HashMap();
			// Type 6 is always this launcher's PreferenceActivity, so it never depends on the
			// installed apps.
			found.put(6, new ComponentName(context, PreferenceActivity.class));
			findApp(1, new Intent(Intent.ACTION_DIAL));
			findApp(2, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
			findApp(4, new Intent(Intent.ACTION_VIEW, Uri.parse("http://")));
			findApp(11, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC));
			findApp(16, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
			// Mail (16) takes the fourth dock slot only when no music app resolved; the switch
			// happens at most once, since found is built once.
			if (!found.containsKey(11))
				dockTypes[3] = 16;
		}
		return found;
	}

	/**
	 * Records the launcher activity of the app that handles intent as the holder of type: the
	 * handling activity itself when it is a launcher activity, else the package's first one.
	 */
	private void findApp(int type, Intent intent) {
		PackageManager pm = context.getPackageManager();
		// resolveActivity gives the default handler, or the system chooser when several handlers
		// exist and none is default; with no handler the type stays unfound.
		ResolveInfo info = pm.resolveActivity(intent, 0);
		if (info == null || info.activityInfo == null)
			return;
		String pkg = info.activityInfo.packageName;
		// Several handlers and no default give the system's chooser: the first handler is taken.
		if ("android".equals(pkg) || info.activityInfo.name.endsWith("ResolverActivity")) {
			List all = pm.queryIntentActivities(intent, 0);
			if (all.isEmpty())
				return;
			info = (ResolveInfo) all.get(0);
			pkg = info.activityInfo.packageName;
		}
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		main.setPackage(pkg);
		// Only launcher activities of that package count, so the stored holder is an activity the
		// home screen can show.
		List launchers = pm.queryIntentActivities(main, 0);
		if (launchers.isEmpty())
			return;
		String cls = ((ResolveInfo) launchers.get(0)).activityInfo.name;
		// The handling activity wins when it is itself a launcher activity; otherwise the first
		// one is kept. Example: a dial handler that is not a launcher activity gives the package's
		// first launcher activity.
		for (int i = 0; i < launchers.size(); i++) {
			if (((ResolveInfo) launchers.get(i)).activityInfo.name.equals(info.activityInfo.name))
				cls = info.activityInfo.name;
		}
		found.put(type, new ComponentName(pkg, cls));
	}
}
