package com.peldarex.tabletios;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageSlots;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Vector;

/**
 * Starts LauncherActivity the way the system does, on a landscape tablet screen, with apps
 * registered as installed launcher activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LauncherTestBase {
	ActivityController<LauncherActivity> controller;
	LauncherActivity activity;

	/**
	 * The static graphics pools would keep canvases whose native objects Robolectric drops
	 * between tests.
	 */
	@Before
	@After
	public void clearPools() {
		graphics.pool.ObjectPool.clearAll();
	}

	/** Registers a launcher activity; a second filter (action, data scheme or category) makes it a typed app. */
	static void install(String pkg, String cls, String label, IntentFilter... more) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName(pkg, cls);
		ActivityInfo info = pm.addActivityIfNotPresent(component);
		info.nonLocalizedLabel = label;
		info.applicationInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);
		for (IntentFilter extra : more) {
			extra.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addIntentFilterForActivity(component, extra);
		}
	}

	static IntentFilter filter(String action, String scheme) {
		IntentFilter filter = new IntentFilter(action);
		if (scheme != null)
			filter.addDataScheme(scheme);
		return filter;
	}

	/** A dialer, a messages app, a browser and a music player: the dock's four apps. */
	static void installDockApps() {
		install("com.example.phone", "com.example.phone.Dialer", "Phone", filter(Intent.ACTION_DIAL, null));
		install("com.example.sms", "com.example.sms.Inbox", "Messages", filter(Intent.ACTION_SENDTO, "smsto"));
		install("com.example.web", "com.example.web.Browser", "Web", filter(Intent.ACTION_VIEW, "http"));
		IntentFilter music = new IntentFilter(Intent.ACTION_MAIN);
		music.addCategory(Intent.CATEGORY_APP_MUSIC);
		install("com.example.music", "com.example.music.Player", "Music", music);
	}

	/** Creates, starts and resumes the activity and waits until PageLoader has bound the pages. */
	LauncherActivity start() {
		controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		activity = controller.get();
		for (int i = 0; i < 400 && activity.logoPanel != null; i++)
			idle(50);
		assertNull("the pages were not loaded", activity.logoPanel);
		idle(100);
		return activity;
	}

	/** Destroys the running activity and starts a new one on the same database. */
	LauncherActivity restart() {
		controller.pause().stop().destroy();
		idle(100);
		return start();
	}

	/** Runs the main looper for ms of clock time, leaving background threads time to work. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The item titled title on a page or in the dock, looking into folders too. */
	AppItem find(String title) {
		for (int i = 0; i <= activity.getPageCount(); i++) {
			PageSlots page = i == 0 ? activity.dockBar : activity.getPageAt(i);
			for (int j = 0; j < page.getCount(); j++) {
				AppItem item = page.getItem(j);
				if (item != null && title.equals(item.title))
					return item;
				if (item instanceof FolderItem) {
					Vector inside = new Vector();
					((FolderItem) item).collectItems(inside);
					for (Object child : inside)
						if (title.equals(((AppItem) child).title))
							return (AppItem) child;
				}
			}
		}
		return null;
	}
}
