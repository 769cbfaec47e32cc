/*
 * Runs the drag of one icon as a small state machine kept in state. startDrag takes the item out
 * of its slot and enters state 1. onTouchEvent moves the icon and, on release, either puts it back
 * or drops it. placeAt animates the icon to its target in state 2, and the callback, usually this
 * class's onItemReady, puts it into a page. run serves both the edge page turn in state 1 and the
 * placement steps in state 2, and reschedules itself with postDelayed. The slot the item came from
 * stays empty while holeOpen is set, until removeHole closes it. The point and location fields are
 * scratch shared by the coordinate helpers and drop.
 */
package com.peldarex.tabletios.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.peldarex.tabletios.AppActionsMenu;
import com.peldarex.tabletios.AppDatabase;
import com.peldarex.tabletios.AppTypeResolver;
import com.peldarex.tabletios.ConfigProvider;
import com.peldarex.tabletios.DeviceProfile;
import com.peldarex.tabletios.HomeScreenController;
import com.peldarex.tabletios.LauncherActivity;
import com.peldarex.tabletios.RemapTask;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageLayout;
import com.peldarex.tabletios.paging.PageScrollView;
import com.peldarex.tabletios.paging.PageSlots;

/**
 * The layer over the home screen that carries a picked-up icon. The icon leaves a gap in its page
 * while it follows the finger over the pages, the dock and the open folder; held at an edge it
 * turns the page. On release it goes between items or into an empty slot, onto an app to make a
 * folder of both, or into a folder; where nothing takes it, into the current page. Coordinates
 * are this view's, which covers the frame.
 */
public class DragController extends View implements ItemCallback, Runnable {
	/**
	 * Milliseconds the finger must stay at an edge before a page turns, and between later turns.
	 */
	private static final int EDGE_DELAY = 600;
	/**
	 * Milliseconds the move to the drop position takes.
	 */
	private static final int PLACE_DURATION = 200;

	private LauncherActivity activity;

	/** 0 idle, 1 following the finger, 2 moving to where it is placed. */
	private int state;
	private AppItem dropItem;
	private PageSlots source;
	private int sourceIndex;
	private boolean holeOpen;
	private boolean moved;
	private int downX;
	private int downY;
	private int offsetX;
	private int offsetY;
	/** Top-left corner of the carried icon. */
	private int iconX;
	private int iconY;
	private Bitmap dragBitmap;
	/**
	 * -1 at the left edge, 1 at the right and 0 elsewhere; a change restarts the page-turn timer.
	 */
	private int edgeDirection;

	private ItemCallback placeCallback;
	private int fromX;
	private int fromY;
	private int toX;
	private int toY;
	private long placeStart;

	/**
	 * Where drop decided to put the item, read by onItemReady once the move ends; null when no
	 * drop is pending.
	 */
	private PageSlots dropPage;
	private int dropIndex;
	/**
	 * The insert part decoded from PageLayout: 1 drops onto the item at dropIndex, and 2 goes
	 * after it.
	 */
	private int dropPart;

	/**
	 * Scratch for getLocationInWindow.
	 */
	private final int[] location = new int[2];
	private final Point point = new Point();

	public DragController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(LauncherActivity activity) {
		this.activity = activity;
	}

	/**
	 * Picks up the item in slot index of source; x, y is the finger in source's coordinates.
	 */
	public void startDrag(PageSlots source, int index, int x, int y) {
		AppItem item = source.getItem(index);
		// Ignored for an empty slot, or while a drag is already following the finger.
		if (item == null || state == 1)
			return;
		if (state == 2) {
			// a placement still running ends at once
			placeStart = 0;
			// With placeStart 0 the elapsed time exceeds PLACE_DURATION. run therefore sets the
			// icon on its target and calls the callback before the new drag starts.
			run();
		}
		dropItem = item;
		this.source = source;
		sourceIndex = index;
		// The slot is emptied, not removed, so the page keeps a gap until removeHole.
		source.setItem(index, null);
		holeOpen = true;
		state = 1;
		moved = false;

		source.getItemLocation(index, point);
		toLayer(source, point);
		iconX = point.x;
		iconY = point.y;
		point.set(x, y);
		toLayer(source, point);
		downX = point.x;
		downY = point.y;
		// The offset keeps the finger on the same point of the icon. An icon at 100, 200 with the
		// finger at 140, 230 gives 40, 30, so later moves put the icon at the finger minus 40, 30.
		offsetX = downX - iconX;
		offsetY = downY - iconY;
		item.loadIcon(activity.getModel().getIconLoader());
		refreshDragView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != 1)
			return false;
		if (!activity.getModel().isEditing()) {
			// Leaving edit mode has already put the item down.
			state = 0;
			setEdge(0);
			removeHole();
			// The item already sits in a page, so only the remap and the save are left.
			new RemapTask(activity.getModel(), dropItem).run();
			invalidate();
			return true;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// The icon follows from the first move; only the edge handling waits for the slop.
		iconX = x - offsetX;
		iconY = y - offsetY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Once past the touch slop, the gesture counts as moved until it ends, so a release
			// drops the item instead of opening the menu.
			if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop)
				moved = true;
			if (moved)
				follow(x, y);
			break;
		case MotionEvent.ACTION_UP:
		// A cancel ends the drag like a release.
		case MotionEvent.ACTION_CANCEL:
			// Clearing the edge cancels a pending page turn before the drop.
			setEdge(0);
			if (moved)
				drop();
			else
				putBack();
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Leaving the open folder closes it; the drag goes on over the home screen. At an edge of the
	 * screen, or of the open folder, the page turns after a while.
	 */
	private void follow(int x, int y) {
		DeviceProfile profile = activity.getModel().getLayoutConfig();
		ConfigProvider folder = activity.getFolderController();
		// The edge band is half an icon wide. With iconWidth 96 on a 1080 px layer, the page turns
		// left below x 48 and right from x 1032.
		int edge = profile.iconWidth / 2;
		int left = 0;
		int right = getWidth();
		if (folder.isOpen()) {
			left = profile.panelLeft;
			right = profile.panelLeft + profile.panelWidth;
			// Leaving the panel closes the folder only in view mode 5; otherwise the panel's sides
			// stay the edges.
			if (activity.getViewMode() == 5 && (x < left || x >= right || y < profile.panelTop
					|| y >= profile.panelTop + profile.panelHeight)) {
				folder.close(true, null);
				left = 0;
				right = getWidth();
			}
		}
		setEdge(x < left + edge ? -1 : x >= right - edge ? 1 : 0);
	}

	private void setEdge(int direction) {
		// Staying at the same edge leaves the timer alone, so the turn still comes EDGE_DELAY
		// after the edge was reached.
		if (direction != edgeDirection) {
			edgeDirection = direction;
			removeCallbacks(this);
			if (direction != 0)
				postDelayed(this, EDGE_DELAY);
		}
	}

	private void turnPage(int direction) {
		ConfigProvider folder = activity.getFolderController();
		if (folder.isOpen()) {
			int page = folder.indexOfPage(folder.getActivePage());
			PageScrollView view = folder.getScrollView();
			// A folder page turns only while there is a page in that direction.
			if (direction < 0 && page > 0)
				view.scrollToPrevious(0, PageScrollView.ANIM_ACCEL_DECEL, null);
			else if (direction > 0 && page < folder.getPageCount() - 1)
				view.scrollToNext(0, PageScrollView.ANIM_ACCEL_DECEL, null);
		} else {
			int page = activity.getCurrentPageIndex();
			// Home pages turn left only while the index is above 1, and right only while it is
			// below getPageCount().
			if (direction < 0 ? page > 1 : page < activity.getPageCount())
				activity.animateScrollBy(0, direction, null);
		}
	}

	/**
	 * A release without moving puts the item back and shows its menu.
	 */
	private void putBack() {
		state = 0;
		holeOpen = false;
		source.setItem(sourceIndex, dropItem);
		source.invalidate();
		// Folders get no menu.
		if (!(dropItem instanceof FolderItem))
			new AppActionsMenu(activity).showContextMenu(dropItem);
	}

	private void drop() {
		HomeScreenController controller = activity.getModel();
		DeviceProfile profile = controller.getLayoutConfig();
		state = 0;
		// The icon's centre, not the finger, decides the page: a corner at 300, 500 with a 96 x 96
		// icon tests 348, 548.
		PageSlots page = findPage(iconX + profile.iconWidth / 2, iconY + profile.iconHeight / 2);
		if (page != null) {
			// The dock's insert position depends on x alone; its y test is in the parent's
			// coordinates.
			int y = page == activity.getDockBar() ? page.getBottom() - 1 : point.y - page.getPaddingTop();
			// findPage left point in the page's coordinates, and the padding is taken off for the
			// layout. A negative code means no insert position.
			int code = page.getPageLayout().findInsertPosition(point.x - page.getPaddingLeft(), y);
			if (code >= 0) {
				dropPage = page;
				dropIndex = PageLayout.decodeIndex(code);
				dropPart = PageLayout.decodePart(code);
				// For part 2 the target is the next slot, where the item will go.
				page.getItemLocation(dropPart == 2 ? dropIndex + 1 : dropIndex, point);
				toLayer(page, point);
				// The icon moves to that slot, and onItemReady finishes the drop.
				placeAt(point.x, point.y, this);
				return;
			}
		}
		removeHole();
		// No page or position took the item, so the gap closes and the current page takes it.
		controller.dropIntoCurrentPage(true, new RemapTask(controller, dropItem));
	}

	/**
	 * The page under x, y: the open folder's page, the dock or a workspace page on screen. point
	 * gets x, y in that page's coordinates.
	 */
	private PageSlots findPage(int x, int y) {
		ConfigProvider folder = activity.getFolderController();
		if (folder.isOpen()) {
			// While a folder is open only its active page can take the item; the dock and home
			// pages are not tested.
			PageSlots page = folder.getActivePage();
			return toView(page, x, y) ? page : null;
		}
		if (toView(activity.getDockBar(), x, y))
			return activity.getDockBar();
		int current = activity.getCurrentPageIndex();
		// Tests the current page index and the one after it.
		for (int i = current; i <= current + 1; i++) {
			PageSlots page = activity.getPageAt(i);
			if (page != null && toView(page, x, y))
				return page;
		}
		return null;
	}

	/**
	 * Moves the carried item to x, y, then hands it to callback.
	 */
	public void placeAt(int x, int y, ItemCallback callback) {
		state = 2;
		placeCallback = callback;
		fromX = iconX;
		fromY = iconY;
		toX = x;
		toY = y;
		placeStart = AnimationUtils.currentAnimationTimeMillis();
		// A pending page turn or an earlier step is removed, so only this placement runs.
		removeCallbacks(this);
		post(this);
	}

	/**
	 * One step of the placement, or a page turn while the finger stays at an edge.
	 */
	@Override
	public void run() {
		// In state 1, run is the edge timer: it turns a page and re-arms itself while
		// edgeDirection stays non-zero.
		if (state == 1) {
			if (edgeDirection != 0) {
				turnPage(edgeDirection);
				postDelayed(this, EDGE_DELAY);
			}
			return;
		}
		if (state != 2)
			return;
		// Progress is linear. 50 ms in, moving from x 100 to x 300, gives done 0.25 and x 150. The
		// cap at 1 makes the last step land exactly on the target.
		float done = Math.min(1f, (float) (AnimationUtils.currentAnimationTimeMillis() - placeStart) / PLACE_DURATION);
		iconX = fromX + (int) ((toX - fromX) * done);
		iconY = fromY + (int) ((toY - fromY) * done);
		invalidate();
		if (done < 1f) {
			// About one frame per step.
			postDelayed(this, 16);
			return;
		}
		state = 0;
		ItemCallback callback = placeCallback;
		// Cleared before the call, so a callback that starts another placement keeps its own
		// callback.
		placeCallback = null;
		callback.onItemReady(dropItem);
	}

	/**
	 * Ends this controller's own drop where the release chose; a page without room leaves it to
	 * the current page.
	 */
	@Override
	public boolean onItemReady(AppItem item) {
		HomeScreenController controller = activity.getModel();
		PageSlots page = dropPage;
		dropPage = null;
		// With no page, or a page without room, the item goes to the current page instead.
		if (page == null || !dropOnPage(page, dropIndex, dropPart, item)) {
			removeHole();
			controller.dropIntoCurrentPage(false, new RemapTask(controller, item));
			return true;
		}
		new RemapTask(controller, item).run();
		return true;
	}

	private boolean dropOnPage(PageSlots page, int index, int part, AppItem item) {
		ConfigProvider folder = activity.getFolderController();
		boolean inFolder = folder.isOpen() && folder.indexOfPage(page) >= 0;
		AppItem target = page.getItem(index);
		// Dropping onto an item makes or fills a folder, but never inside an open folder and never
		// with a folder as the dropped item.
		if (part == 1 && target != null && !inFolder && !(item instanceof FolderItem)) {
			if (target instanceof FolderItem)
				addToFolder((FolderItem) target, item);
			else
				page.setItem(index, makeFolder(target, item));
			page.invalidateItem(index);
			removeHole();
			return true;
		}
		// Part 2 inserts after the target.
		if (part == 2 && target != null)
			index++;
		if (page == source && holeOpen && source.getItem(sourceIndex) == null) {
			// Within one page the item's old slot closes up.
			holeOpen = false;
			source.takeItem(sourceIndex);
			// Closing the old slot shifts later items left, so an item moved from slot 2 to index
			// 5 goes to 4.
			if (sourceIndex < index)
				index--;
		}
		if (inFolder) {
			removeHole();
			folder.dropItem(index, item);
			return true;
		}
		// An empty slot at index is filled in place. Otherwise the item is inserted, at most at
		// the end, while the page has room, and a full page returns false.
		if (index < page.getCount() && page.getItem(index) == null)
			page.setItem(index, item);
		else if (!page.isFull())
			page.addItem(Math.min(index, page.getCount()), item);
		else
			return false;
		removeHole();
		page.applyLayout();
		return true;
	}

	/**
	 * A new folder, named after the item dropped on, holding both items.
	 */
	private FolderItem makeFolder(AppItem target, AppItem item) {
		HomeScreenController controller = activity.getModel();
		String title = target.getTitle();
		if (TextUtils.isEmpty(title))
			title = AppTypeResolver.getTypeName(target.type);
		FolderItem folder = controller.getDatabase().createFolder(controller, title);
		addToFolder(folder, target);
		addToFolder(folder, item);
		folder.prepareEdit();
		folder.setState(folder.getState(), 0);
		return folder;
	}

	private void addToFolder(FolderItem folder, AppItem item) {
		folder.addItem(item);
		for (int i = 0; i < folder.getPageCount(); i++) {
			// Records the page and slot each item landed in, packed by AppDatabase.packShorts, as
			// its folder position.
			int slot = folder.getPage(i).indexOf(item);
			if (slot >= 0)
				activity.getModel().getDatabase().setItemFolder(item, folder.id, AppDatabase.packShorts(i, slot));
		}
		folder.rebuild();
		folder.refresh();
	}

	/**
	 * The slot the item was picked up from closes once the item has gone elsewhere.
	 */
	private void removeHole() {
		if (holeOpen) {
			holeOpen = false;
			// Only an empty slot is removed; a slot filled in the meantime stays.
			if (source.getItem(sourceIndex) == null) {
				source.takeItem(sourceIndex);
				source.applyLayout();
			}
		}
	}

	private void toLayer(View view, Point p) {
		// Moves p from view's coordinates to this layer's by adding view's window origin and
		// subtracting this view's.
		view.getLocationInWindow(location);
		p.x += location[0];
		p.y += location[1];
		getLocationInWindow(location);
		p.x -= location[0];
		p.y -= location[1];
	}

	/**
	 * Puts x, y into view's coordinates in point; true when it lies on the view.
	 */
	private boolean toView(View view, int x, int y) {
		// The inverse of toLayer. The result stays in point, which drop reads after findPage.
		point.set(x, y);
		getLocationInWindow(location);
		point.x += location[0];
		point.y += location[1];
		view.getLocationInWindow(location);
		point.x -= location[0];
		point.y -= location[1];
		return point.x >= 0 && point.y >= 0 && point.x < view.getWidth() && point.y < view.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (state == 0 || dropItem == null)
			return;
		HomeScreenController controller = activity.getModel();
		// Rendered once per drag and kept until refreshDragView or releaseResources.
		if (dragBitmap == null)
			dragBitmap = controller.getPrimaryRenderer().renderItemBitmap(dropItem, false);
		if (dragBitmap != null) {
			DeviceProfile profile = controller.getLayoutConfig();
			// The bitmap is drawn (cellWidth - iconWidth) / 2 left of the icon corner; a 120 px
			// cell and a 96 px icon give 12 px.
			canvas.drawBitmap(dragBitmap, iconX - (profile.cellWidth - profile.iconWidth) / 2, iconY, null);
		}
	}

	public boolean isDragging() {
		return state == 1;
	}

	/**
	 * The item carried or on its way to its place, else null.
	 */
	public AppItem getDragItem() {
		// Non-null during a drag or a placement.
		return state != 0 ? dropItem : null;
	}

	/**
	 * The item last picked up, which a drop puts down.
	 */
	public AppItem getDropItem() {
		return dropItem;
	}

	/**
	 * The carried icon is drawn again from the item.
	 */
	public void refreshDragView() {
		releaseResources();
		invalidate();
	}

	public void releaseResources() {
		if (dragBitmap != null) {
			// recycle frees the pixels, and a fresh bitmap is rendered on the next draw.
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}
}
