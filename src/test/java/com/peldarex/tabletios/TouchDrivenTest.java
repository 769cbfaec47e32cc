package com.peldarex.tabletios;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.paging.PageSlots;


/**
 * Touches and keys sent to LauncherActivity the way a user makes them, in window coordinates.
 */
public abstract class TouchDrivenTest extends LauncherTestBase {
	private long downTime;

	/** Installs an app for each title (they go to page 2) and the dock apps, starts and shows page 2. */
	void startWith(String... titles) {
		for (String title : titles)
			install("com.example." + title.toLowerCase(), "com.example." + title.toLowerCase() + ".Main", title);
		installDockApps();
		start();
		activity.setCurrentPage(2);
		idle(50);
	}

	/** Picks up slot from of one page and drops it on part (0 before, 1 on, 2 after) of slot to of another. */
	void drag(PageSlots fromPage, int from, PageSlots toPage, int to, int part) {
		Point a = center(fromPage, from);
		longPress(a.x, a.y);
		Point b = insertPoint(toPage, to, part);
		moveTo(a, b);
		release(b.x, b.y);
	}

	/** Window point of the insert band part of slot index. */
	Point insertPoint(PageSlots page, int index, int part) {
		Point p = center(page, index);
		p.x += (part - 1) * activity.settings.iconWidth * 3 / 8;
		return p;
	}

	static AppItem item(String title) {
		AppItem item = new AppItem();
		item.title = title;
		return item;
	}

	PageSlots pageOf(String title) {
		AppItem item = find(title);
		for (int i = 0; i <= activity.getPageCount(); i++) {
			PageSlots page = i == 0 ? activity.dockBar : activity.getPageAt(i);
			if (page.indexOf(item) >= 0)
				return page;
		}
		return null;
	}

	static String titles(Page page) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < page.getCount(); i++) {
			AppItem item = page.getItem(i);
			line.append(i == 0 ? "" : " ").append(item == null ? "-" : item.title);
		}
		return line.toString();
	}

	/** Window point at the middle of the icon in slot index of page. */
	Point center(PageSlots page, int index) {
		Point p = new Point();
		page.getItemLocation(index, p);
		int[] loc = new int[2];
		page.getLocationInWindow(loc);
		int half = activity.settings.iconWidth / 2;
		return new Point(loc[0] + p.x + half, loc[1] + p.y + half);
	}

	void touch(int action, int x, int y) {
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(ev);
		ev.recycle();
	}

	void longPress(int x, int y) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(ViewConfiguration.getLongPressTimeout() + 100);
	}

	void tap(int x, int y) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(50);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(400);
	}

	void moveTo(Point from, Point to) {
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * i / 5, from.y + (to.y - from.y) * i / 5);
			idle(16);
		}
	}

	void release(int x, int y) {
		touch(MotionEvent.ACTION_UP, x, y);
		idle(500);
	}

	void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(100);
	}

	/** The Home key reaches the running launcher as a new HOME intent. */
	void home() {
		controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		idle(100);
	}

	/** Draws the screen frame by frame through the folder animation, the way a device ends it. */
	void drawFolderAnimation() {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		int duration = activity.getResources().getInteger(com.iophpe.launchios.R.integer.folder_open_animation_duration);
		for (int t = 0; t <= duration + 100; t += 100) {
			root.draw(canvas);
			idle(100);
		}
	}
}
