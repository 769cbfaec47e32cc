package com.peldarex.tabletios;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.paging.PageSlots;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches and dialog clicks of the item menu tests (ItemMenuTest, ShortcutTest,
 * SettingsAndHiddenAppsTest).
 */
public abstract class MenuTestBase extends LauncherTestBase {

	PageSlots pageOf(AppItem item) {
		for (int i = 0; i <= activity.getPageCount(); i++) {
			PageSlots page = i == 0 ? activity.dockBar : activity.getPageAt(i);
			if (page.indexOf(item) >= 0)
				return page;
		}
		return null;
	}

	/** How many slots of the pages and the dock hold an item titled title. */
	int count(String title) {
		int n = 0;
		for (int i = 0; i <= activity.getPageCount(); i++) {
			PageSlots page = i == 0 ? activity.dockBar : activity.getPageAt(i);
			for (int j = 0; j < page.getCount(); j++)
				if (page.getItem(j) != null && title.equals(page.getItem(j).title))
					n++;
		}
		return n;
	}

	private Point iconCorner(PageSlots page, AppItem item) {
		Point p = new Point();
		page.getItemLocation(page.indexOf(item), p);
		return p;
	}

	private void touch(PageSlots page, int action, long down, long at, Point p) {
		MotionEvent event = MotionEvent.obtain(down, at, action, p.x, p.y, 0);
		page.onTouchEvent(event);
		event.recycle();
	}

	private void tapAt(PageSlots page, Point p) {
		// a tap soon after another would be a double tap
		idle(ViewConfiguration.getDoubleTapTimeout() + 50);
		long t = SystemClock.uptimeMillis();
		touch(page, MotionEvent.ACTION_DOWN, t, t, p);
		touch(page, MotionEvent.ACTION_UP, t, t + 50, p);
		idle(50);
	}

	/** A tap on the item's icon: launches it, or in edit mode opens its menu. */
	void tap(AppItem item) {
		PageSlots page = pageOf(item);
		Point p = iconCorner(page, item);
		p.offset(activity.settings.iconWidth / 2, activity.settings.iconHeight / 2);
		tapAt(page, p);
	}

	/** A tap on the item in edit mode, which opens its menu. */
	void tapInEditMode(AppItem item) {
		if (!activity.controller.isEditing())
			activity.controller.enterEditMode();
		tap(item);
	}

	/** A tap on the item's delete badge in edit mode. */
	void tapDeleteBadge(AppItem item) {
		if (!activity.controller.isEditing())
			activity.controller.enterEditMode();
		PageSlots page = pageOf(item);
		Point p = iconCorner(page, item);
		p.offset(-activity.settings.badgeOffsetX, -activity.settings.badgeOffsetY);
		assertTrue(page.isOnDeleteBadge(p.x, p.y));
		tapAt(page, p);
	}

	/** A long press on the item, released where it started. */
	void longPressAndRelease(AppItem item) {
		PageSlots page = pageOf(item);
		Point p = iconCorner(page, item);
		p.offset(activity.settings.iconWidth / 2, activity.settings.iconHeight / 2);
		long t = SystemClock.uptimeMillis();
		touch(page, MotionEvent.ACTION_DOWN, t, t, p);
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		int[] at = new int[2];
		page.getLocationOnScreen(at);
		MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x + at[0], p.y + at[1], 0);
		activity.dispatchTouchEvent(up);
		up.recycle();
		idle(50);
	}

	/** The labels of the latest dialog's list. */
	List labels() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		ListAdapter list = dialog.getListView().getAdapter();
		List labels = new ArrayList();
		for (int i = 0; i < list.getCount(); i++)
			labels.add(list.getItem(i).toString());
		return labels;
	}

	/** Clicks the entry labelled label in the latest dialog's list. */
	void choose(String label) {
		int index = labels().indexOf(label);
		assertTrue(labels() + " lacks " + label, index >= 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle(50);
	}

	void choose(int label) {
		choose(activity.getString(label));
	}

	/** Clicks a button (DialogInterface.BUTTON_...) of the latest dialog. */
	void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(50);
	}

	/** Types title into the latest dialog's field and presses OK. */
	void enterTitle(String title) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(title);
		press(DialogInterface.BUTTON_POSITIVE);
	}
}
