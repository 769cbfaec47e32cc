/*
 * Base class for the launcher's Robolectric tests, run on a landscape 1024x768 mdpi screen with
 * native graphics. A test installs apps in the shadow package manager (install, installApps,
 * installDockApps), may seed AppDatabase, then calls start, which sets controller and activity for
 * every later helper. Geometry helpers (center, insertPoint, inWindow) turn a page slot into a
 * window point. Gesture helpers (touch, tap, longPress, moveTo, release, drag) send MotionEvents
 * through dispatchTouchEvent, with downTime shared across one gesture. Waiting comes in two kinds:
 * idle moves the main looper clock by a fixed span, and waitFor runs due tasks without moving the
 * clock until a background thread's result shows. Dialog helpers act on the latest AlertDialog.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Starts LauncherActivity the way the system does, on a landscape tablet screen, with apps
 * registered as installed launcher activities, and drives it with touches, keys and dialog
 * clicks the way a user makes them (touches in window coordinates).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LauncherTestBase {
	/** The longest real time a wait for background threads may take, however slow the machine. */
	static final long WAIT_MILLIS = 30000;

	/**
	 * Set by start and replaced by restart; the helpers that reach into the activity work only
	 * after start.
	 */
	ActivityController<LauncherActivity> controller;
	LauncherActivity activity;
	/**
	 * Set on each ACTION_DOWN and reused by every later event until the next down, so all events
	 * of one gesture carry the same down time.
	 */
	private long downTime;

	/**
	 * The static graphics pools would keep canvases whose native objects Robolectric drops
	 * between tests.
	 */
	@Before
	@After
	public void clearPools() {
		// Runs both before and after every test, so no test inherits pooled canvases from another.
		graphics.pool.ObjectPool.clearAll();
	}

	/** Registers a launcher activity; a second filter (action, data scheme or category) makes it a typed app. */
	static void install(String pkg, String cls, String label, IntentFilter... more) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName(pkg, cls);
		// Reuses the activity when it is already registered, so installing a component twice
		// changes only its label and adds filters.
		ActivityInfo info = pm.addActivityIfNotPresent(component);
		info.nonLocalizedLabel = label;
		// The label is set on both the activity and its application, so it is found whichever one
		// is read.
		info.applicationInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);
		for (IntentFilter extra : more) {
			// The passed filter itself gains CATEGORY_DEFAULT. Android resolves implicit
			// startActivity intents only against filters with that category, so without it the
			// typed app would not match its intent.
			extra.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addIntentFilterForActivity(component, extra);
		}
	}

	static AppDatabase database() {
		return AppDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Installs an app for each title, as com.example.title.Main (title in lower case). */
	static void installApps(String... titles) {
		for (String title : titles) {
			// "Alpha" becomes package com.example.alpha with activity com.example.alpha.Main.
			String pkg = "com.example." + title.toLowerCase();
			install(pkg, pkg + ".Main", title);
		}
	}

	/** Installs count apps titled App 0, App 1, ... as com.example.app0.Main, com.example.app1.Main, ... */
	static void installNumberedApps(int count) {
		for (int i = 0; i < count; i++)
			install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
	}

	static IntentFilter filter(String action, String scheme) {
		IntentFilter filter = new IntentFilter(action);
		// A null scheme leaves a filter that matches on the action alone, as used for the dialer.
		if (scheme != null)
			filter.addDataScheme(scheme);
		return filter;
	}

	/** A dialer, a messages app, a browser and a music player: the dock's four apps. */
	static void installDockApps() {
		// Installed in this order: Phone, Messages, Web, Music. The tests expect the dialer in
		// dock slot 0.
		install("com.example.phone", "com.example.phone.Dialer", "Phone", filter(Intent.ACTION_DIAL, null));
		install("com.example.sms", "com.example.sms.Inbox", "Messages", filter(Intent.ACTION_SENDTO, "smsto"));
		install("com.example.web", "com.example.web.Browser", "Web", filter(Intent.ACTION_VIEW, "http"));
		IntentFilter music = new IntentFilter(Intent.ACTION_MAIN);
		// The music player is typed by a category on ACTION_MAIN rather than by an action with a
		// data scheme.
		music.addCategory(Intent.CATEGORY_APP_MUSIC);
		install("com.example.music", "com.example.music.Player", "Music", music);
	}

	/**
	 * Creates, starts and resumes the activity, waits until PageLoader's thread has read the apps,
	 * runs the main looper until the pages are bound and the logo panel is gone, and waits until
	 * the worker has cached the icons read.
	 */
	LauncherActivity start() {
		// setup runs create, start and resume and makes the activity visible.
		controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		activity = controller.get();
		waitFor("PageLoader to read the apps",
				() -> activity.logoPanel == null || activity.pendingTask != null && !activity.pendingTask.isAlive());
		// At most 100 rounds of 50 ms, five seconds of looper time, for the bind that removes the
		// logo panel.
		for (int i = 0; i < 100 && activity.logoPanel != null; i++)
			idle(50);
		assertNull("the pages were not bound", activity.logoPanel);
		idle(100);
		waitForIconWrites();
		return activity;
	}

	/** Destroys the running activity and starts a new one on the same database. */
	LauncherActivity restart() {
		// The old activity is destroyed before the new one is built, so only one activity is live
		// at a time.
		controller.pause().stop().destroy();
		idle(100);
		return start();
	}

	/** Installs an app for each title (they go to page 2) and the dock apps, starts and shows page 2. */
	void startWith(String... titles) {
		installApps(titles);
		installDockApps();
		start();
		// Page 2 is where the installed apps land, as the doc comment of startWith says.
		activity.setCurrentPage(2);
		idle(50);
	}

	/** Runs the main looper for ms of its clock. */
	static void idle(long ms) {
		// Moves the looper clock by ms and runs every task that falls due in that span, delayed
		// ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs what is due on the main looper, without moving its clock, until condition holds: the
	 * wait for work of background threads, bounded in real time.
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		// The bound is in real time, not looper time, because the background threads run on the
		// real clock.
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (true) {
			// Runs only what is already due, so posted delays and animations do not move on while
			// waiting.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// fail throws, so the loop ends here when the time is up.
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			try {
				// The 1 ms sleep gives the background threads time to run between checks.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the background worker has written every icon queued for the icon cache. */
	static void waitForIconWrites() {
		AppDatabase database = database();
		waitFor("the queued icons", () -> {
			// The queue is read under its own lock, because the worker takes icons from it on
			// another thread.
			synchronized (database.pendingIcons) {
				return database.pendingIcons.isEmpty();
			}
		});
		// An empty queue alone does not show that the write taken from it has ended. A marker task
		// is therefore posted to the worker and waited for as well.
		AtomicBoolean written = new AtomicBoolean();
		Application.getInstance().postToWorker(() -> written.set(true));
		waitFor("the last icon write", written::get);
	}

	/** Waits until TaskQueue has written every position it was given. */
	void waitForSaves() {
		// TaskQueue's worker is null once it has no positions left to write.
		waitFor("TaskQueue to write the positions", () -> activity.taskQueue.worker == null);
	}

	/** The dock for 0, else workspace page index. */
	PageSlots page(int index) {
		return index == 0 ? activity.dockBar : activity.getPageAt(index);
	}

	/** The item titled title on a page or in the dock, looking into folders too. */
	AppItem find(String title) {
		// Index 0 is the dock and 1 to getPageCount are the pages, hence the inclusive bound. The
		// first match wins: a slot's own title is checked before the contents of a folder in that
		// slot. The result is null when no item matches.
		for (int i = 0; i <= activity.getPageCount(); i++) {
			PageSlots page = page(i);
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

	/** The page or dock that holds item, or null. */
	PageSlots pageOf(AppItem item) {
		// Only items directly in a slot are found; an app inside a folder gives null.
		for (int i = 0; i <= activity.getPageCount(); i++)
			if (page(i).indexOf(item) >= 0)
				return page(i);
		return null;
	}

	/** How many slots of the pages and the dock hold an item titled title. */
	int count(String title) {
		int n = 0;
		// Counts only items directly in slots, not those inside folders, so a duplicate shows as
		// 2.
		for (int i = 0; i <= activity.getPageCount(); i++)
			for (int j = 0; j < page(i).getCount(); j++)
				if (page(i).getItem(j) != null && title.equals(page(i).getItem(j).title))
					n++;
		return n;
	}

	/** The titles of the page's slots, "-" for an empty one, "(folder)" after a folder's. */
	static String titles(Page page) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < page.getCount(); i++) {
			AppItem item = page.getItem(i);
			// For example, "Alpha - Box(folder)" describes Alpha in slot 0, an empty slot 1 and a
			// folder titled Box in slot 2.
			line.append(i == 0 ? "" : " ").append(item == null ? "-" : item.title);
			if (item instanceof FolderItem)
				line.append("(folder)");
		}
		return line.toString();
	}

	static String titlesInside(FolderItem folder) {
		// The folder's apps, space separated, in the order collectItems returns them.
		Vector inside = new Vector();
		folder.collectItems(inside);
		StringBuilder line = new StringBuilder();
		for (Object item : inside)
			line.append(line.length() == 0 ? "" : " ").append(((AppItem) item).title);
		return line.toString();
	}

	/** The dock's and each page's titles, one line each. */
	String layout() {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i <= activity.getPageCount(); i++)
			out.append(i == 0 ? "dock: " : "page " + i + ": ").append(titles(page(i))).append('\n');
		return out.toString();
	}

	static AppItem item(String title) {
		// An item with a title only and no component behind it.
		AppItem item = new AppItem();
		item.title = title;
		return item;
	}

	/** Window point of view point p of view. */
	static Point inWindow(View view, Point p) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view's offset in the window is added to the point, turning a point inside the view
		// into a window point.
		return new Point(at[0] + p.x, at[1] + p.y);
	}

	/** Window point at the middle of the icon in slot index of page. */
	Point center(PageSlots page, int index) {
		Point p = new Point();
		page.getItemLocation(index, p);
		// getItemLocation gives the slot's icon position in the page. Adding half the icon width
		// and height gives the icon's middle.
		p.offset(activity.profile.iconWidth / 2, activity.profile.iconHeight / 2);
		return inWindow(page, p);
	}

	/** The page or dock that holds item, the page scrolled into view. */
	PageSlots show(AppItem item) {
		PageSlots page = pageOf(item);
		for (int i = 1; i <= activity.getPageCount(); i++)
			if (page == activity.getPageAt(i) && i != activity.getCurrentPageIndex()) {
				activity.setCurrentPage(i);
				idle(50);
			}
		return page;
	}

	/** Window point at the middle of the item's icon, its page shown. */
	Point center(AppItem item) {
		PageSlots page = show(item);
		return center(page, page.indexOf(item));
	}

	/** Window point of the insert band part (0 before, 1 on, 2 after) of slot index. */
	Point insertPoint(PageSlots page, int index, int part) {
		Point p = center(page, index);
		// part 0 moves the point left by 3/8 of an icon width, and part 2 moves it right by the
		// same amount. With a 64 px icon that is 24 px to either side of the centre.
		p.x += (part - 1) * activity.profile.iconWidth * 3 / 8;
		return p;
	}

	/** Sends a touch to the activity; ACTION_DOWN starts a new gesture. */
	void touch(int action, int x, int y) {
		if (action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		// Event time is the current uptime and meta state is 0. The event is recycled after
		// dispatch, so it must not be kept.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap, then time enough that the next tap is no double tap. */
	void tap(Point p) {
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		// The 50 ms hold stays under the long-press timeout, so the gesture counts as a tap.
		idle(50);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		// Waiting out the double-tap timeout keeps a following tap from being read as a double
		// tap.
		idle(ViewConfiguration.getDoubleTapTimeout() + 50);
	}

	/** A tap on the item's icon: launches it, or in edit mode opens its menu. */
	void tap(AppItem item) {
		tap(center(item));
	}

	/** A tap on the item in edit mode, which opens its menu. */
	void tapInEditMode(AppItem item) {
		// Enters edit mode only if it is off, so the call works in either state.
		if (!activity.controller.isEditing())
			activity.controller.enterEditMode();
		tap(item);
	}

	/** A tap on the item's delete badge in edit mode. */
	void tapDeleteBadge(AppItem item) {
		if (!activity.controller.isEditing())
			activity.controller.enterEditMode();
		PageSlots page = show(item);
		Point p = new Point();
		page.getItemLocation(page.indexOf(item), p);
		// The badge point lies up and left of the icon's position by the profile's badge offsets.
		p.offset(-activity.profile.badgeOffsetX, -activity.profile.badgeOffsetY);
		// Checked first, so a badge point that misses fails here instead of acting as a plain tap
		// on the icon.
		assertTrue(page.isOnDeleteBadge(p.x, p.y));
		tap(inWindow(page, p));
	}

	void longPress(Point p) {
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		// The finger stays down past the long-press timeout; moveTo and release must follow to end
		// the gesture.
		idle(ViewConfiguration.getLongPressTimeout() + 100);
	}

	void moveTo(Point from, Point to) {
		for (int i = 1; i <= 5; i++) {
			// Five steps from one fifth of the way to the end, 16 ms apart; the start point itself
			// is not sent again.
			touch(MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * i / 5, from.y + (to.y - from.y) * i / 5);
			idle(16);
		}
	}

	void release(Point p) {
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		// 500 ms lets the drop animation end.
		idle(500);
	}

	/** Picks up slot from of one page and drops it on part (0 before, 1 on, 2 after) of slot to of another. */
	void drag(PageSlots fromPage, int from, PageSlots toPage, int to, int part) {
		Point a = center(fromPage, from);
		longPress(a);
		Point b = insertPoint(toPage, to, part);
		moveTo(a, b);
		release(b);
	}

	void key(int code) {
		// Each key goes as a down and an up, so handlers of either action see it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(100);
	}

	/** The Home key reaches the running launcher as a new HOME intent. */
	void home() {
		// newIntent delivers the intent to the activity already running rather than creating
		// another.
		controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		idle(100);
	}

	/** Draws the screen frame by frame through the folder animation, the way a device ends it. */
	void drawFolderAnimation() {
		View root = activity.getWindow().getDecorView();
		// Drawing into an off-screen bitmap moves the view animations on, since they advance when
		// drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		int duration = activity.getResources().getInteger(com.iophpe.launchios.R.integer.folder_open_animation_duration);
		// One draw per 100 ms of looper time, up to 100 ms past the duration. With a duration of
		// 300, draws happen at 0, 100, 200, 300 and 400.
		for (int t = 0; t <= duration + 100; t += 100) {
			root.draw(canvas);
			idle(100);
		}
	}

	static Intent docsIntent() {
		// A VIEW intent on http, which matches the Web app's filter from installDockApps.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/docs"));
	}

	/** Sends the badge-count broadcast another app sends. */
	void sendBadge(String pkg, String cls, int count) {
		Intent intent = new Intent(LauncherActivity.ACTION_BADGE_COUNT);
		intent.putExtra("badge_count_package_name", pkg);
		intent.putExtra("badge_count_class_name", cls);
		intent.putExtra("badge_count", count);
		// idle(10) lets the receiver handle the broadcast before the caller asserts.
		activity.sendBroadcast(intent);
		idle(10);
	}

	static void writePng(Bitmap bitmap, File file) throws IOException {
		// Missing folders are created first so the file can be opened.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The labels of the latest dialog's list. */
	static List labels() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails at once when no dialog was shown.
		assertNotNull("no dialog", dialog);
		ListAdapter list = dialog.getListView().getAdapter();
		List labels = new ArrayList();
		for (int i = 0; i < list.getCount(); i++)
			labels.add(list.getItem(i).toString());
		return labels;
	}

	/** Clicks the entry labelled label in the latest dialog's list. */
	static void choose(String label) {
		int index = labels().indexOf(label);
		// On failure the message lists the labels the dialog has.
		assertTrue(labels() + " lacks " + label, index >= 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle(50);
	}

	void choose(int label) {
		// label is a string resource id.
		choose(activity.getString(label));
	}

	/** Clicks a button (DialogInterface.BUTTON_...) of the latest dialog. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(50);
	}

	/** Types title into the latest dialog's field and presses OK. */
	static void enterTitle(String title) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(title);
		// The dialog's custom view must be the EditText itself, as the cast assumes.
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** A content provider answering every query with rows rows, each holding value (else its index) in every column. */
	public static class RowsProvider extends ContentProvider {
		/**
		 * Set by the test. With the default of 0 every query returns an empty cursor.
		 */
		int rows;
		Object value;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null projection gives a single _id column.
			MatrixCursor cursor = new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
			for (int i = 0; i < rows; i++) {
				Object[] row = new Object[cursor.getColumnCount()];
				// With value null each row is filled with its index: two rows under projection {a,
				// b} give (0, 0) and (1, 1).
				Arrays.fill(row, value == null ? i : value);
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
