/*
 * Keeps a folder's items on WorkspacePages that it creates itself and registers as their
 * container, so page edits call back into addItem, removeItem and onPageChanged. Most of those
 * calls, and relayout and invalidatePage, only set dirty. rebuildIcon, also reached through
 * rebuild and updatePreview, draws the frame with up to nine item icons, hands the bitmap to the
 * database under id and clears the flag. compact and compactItems drop empty slots and empty
 * pages, and mark the pages that shifted as messed so their positions get saved again.
 */
package com.peldarex.tabletios.items;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.peldarex.tabletios.BitmapUtils;
import com.peldarex.tabletios.DeviceProfile;
import com.peldarex.tabletios.HomeScreenController;
import com.peldarex.tabletios.ObjectPool;
import com.peldarex.tabletios.Page;
import com.peldarex.tabletios.PageContainer;
import com.peldarex.tabletios.WorkspacePage;

import java.util.Iterator;
import java.util.Vector;

/**
 * A folder: an item whose pages of items are WorkspacePages. Its icon is the folder frame with a
 * 3 x 3 preview of its first items, cached in the folders table. Pages report their changes here,
 * which marks the icon dirty.
 */
public class FolderItem extends AppItem implements PageContainer {
	/**
	 * Row id of the folder; rebuildIcon caches the icon under it.
	 */
	public long id;
	/** Created but not yet holding a stored item. */
	public boolean isNew;

	private HomeScreenController controller;
	/**
	 * Pages in order; each holds this folder as its icon container from addPage until removePage.
	 */
	private Vector pages = new Vector();
	/**
	 * Set by any change to the pages or their items; only rebuildIcon clears it.
	 */
	private boolean dirty;
	private int state;

	public FolderItem(HomeScreenController controller) {
		this.controller = controller;
	}

	@Override
	public WorkspacePage getPage(int i) {
		return (WorkspacePage) pages.get(i);
	}

	@Override
	public int getPageCount() {
		return pages.size();
	}

	@Override
	public int indexOfPage(Page p) {
		return pages.indexOf(p);
	}

	@Override
	public Iterator iterator() {
		return pages.iterator();
	}

	private WorkspacePage addPage() {
		WorkspacePage page = new WorkspacePage();
		// Registering the container is what lets the page report its changes back here.
		page.setIconContainer(this);
		pages.add(page);
		return page;
	}

	@Override
	public void removePage(int i) {
		WorkspacePage page = (WorkspacePage) pages.remove(i);
		// Detached before release so the page no longer reports to this folder.
		page.setIconContainer(null);
		page.release();
		dirty = true;
	}

	/**
	 * Linear scan over every page; returns the index of the page holding item, or -1.
	 */
	private int findPage(AppItem item) {
		for (int i = 0; i < pages.size(); i++) {
			if (getPage(i).indexOf(item) >= 0)
				return i;
		}
		return -1;
	}

	/**
	 * Appends item to the last page with room, or to a new page. A page reporting an item it
	 * already holds only marks the icon dirty.
	 */
	@Override
	public void addItem(AppItem item) {
		// A null item is handled like one that is already held.
		if (item == null || findPage(item) >= 0) {
			dirty = true;
			return;
		}
		// Only the last page is tried, so room left on earlier pages is not filled; when the last
		// page is full, a new page is made.
		WorkspacePage page = pages.isEmpty() ? null : (WorkspacePage) pages.lastElement();
		if (page == null || page.isFull())
			page = addPage();
		page.addItem(item);
	}

	/**
	 * Takes item out of its page. A page reporting an item it gave up only marks the icon dirty.
	 */
	@Override
	public void removeItem(AppItem item) {
		int i = findPage(item);
		if (i >= 0)
			getPage(i).removeItem(item);
		else
			dirty = true;
	}

	@Override
	public void onPageChanged(int page) {
		dirty = true;
	}

	/**
	 * Puts item at slot of page (both from 0), adding pages and empty slots as needed. An occupied
	 * slot shifts its items along.
	 */
	public void placeItem(int page, int slot, AppItem item) {
		// Pages are added until the target exists, e.g. placing on page 2 of a one-page folder
		// adds two pages.
		while (pages.size() <= page)
			addPage();
		WorkspacePage p = getPage(page);
		// Padding first makes the slot exist, so getItem returns null for an empty slot and
		// setItem fills it without shifting anything.
		p.padTo(slot);
		if (p.getItem(slot) == null)
			p.setItem(slot, item);
		else
			p.addItem(slot, item);
	}

	/**
	 * The preview follows the pages once they are placed.
	 */
	public void relayout() {
		dirty = true;
	}

	public AppItem findItem(String pkg, String cls) {
		for (int i = 0; i < pages.size(); i++) {
			WorkspacePage page = getPage(i);
			for (int j = 0; j < page.getCount(); j++) {
				AppItem item = page.getItem(j);
				// Empty slots are skipped; the first match in page order, then slot order, wins.
				if (item != null && item.matchesComponent(pkg, cls))
					return item;
			}
		}
		return null;
	}

	/**
	 * Adds the items of every page to v, in order.
	 */
	public void collectItems(Vector v) {
		for (int i = 0; i < pages.size(); i++)
			getPage(i).collectItems(v, false);
	}

	/**
	 * Removes pages without items. The pages after a removed one move down a place, so their
	 * positions are written again.
	 */
	public void compact() {
		boolean messed = false;
		for (int i = 0; i < pages.size(); i++) {
			WorkspacePage page = getPage(i);
			// Empty slots are not collected, so a page holding only empty slots counts as empty
			// and is removed.
			Vector items = new Vector();
			page.collectItems(items, false);
			if (!items.isEmpty()) {
				if (messed)
					page.setMessed(true);
			} else {
				// removePage shifts later pages down, so i steps back to test the page now at i.
				// With pages [A, empty, C], the empty one goes and C, now at index 1, is marked
				// messed while A is not.
				removePage(i);
				i--;
				messed = true;
			}
		}
	}

	/**
	 * Drops the empty slots inside the pages, then the empty pages.
	 */
	public void compactItems() {
		// Trimming slots first means pages that lost inner gaps are marked messed as well.
		for (int i = 0; i < pages.size(); i++)
			getPage(i).applyLayout();
		compact();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void invalidatePage(int page) {
		dirty = true;
	}

	/**
	 * Draws the folder frame with the icons of the first nine items on it.
	 */
	public Bitmap createIcon(ObjectPool pool) {
		DeviceProfile profile = controller.getLayoutConfig();
		Bitmap frame = pool.getFolderFrame();
		Bitmap bitmap = BitmapUtils.createBitmap(frame.getWidth(), frame.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(frame, 0, 0, paint);
		Point p = new Point();
		Rect dst = new Rect();
		int k = 0;
		// k counts the cells used and stops both loops at nine; an item without an icon still uses
		// its cell, which leaves a gap.
		for (int i = 0; i < pages.size() && k < 9; i++) {
			WorkspacePage page = getPage(i);
			for (int j = 0; j < page.getCount() && k < 9; j++) {
				AppItem item = page.getItem(j);
				if (item == null)
					continue;
				// Icons are loaded on demand through the controller's loader before they are read.
				item.loadIcon(controller.getIconLoader());
				Bitmap icon = item.getIcon();
				if (icon != null) {
					getPreviewPosition(profile, k, p);
					dst.left = profile.previewLeft + p.x;
					dst.top = profile.previewTop + p.y;
					dst.right = dst.left + profile.previewIconSize;
					dst.bottom = dst.top + profile.previewIconSize;
					// A null source rect scales the whole icon into the previewIconSize square at
					// dst.
					canvas.drawBitmap(icon, null, dst, paint);
				}
				k++;
			}
		}
		return bitmap;
	}

	/**
	 * Makes the icon again and queues it for the folder icon cache.
	 */
	public void rebuildIcon() {
		Bitmap bitmap = createIcon(controller.getObjectPool());
		setIcon(bitmap);
		controller.getDatabase().cacheFolderIcon(id, bitmap);
		dirty = false;
	}

	public void rebuild() {
		rebuildIcon();
	}

	public void updatePreview() {
		rebuildIcon();
	}

	/**
	 * Top-left corner of preview icon k, relative to previewLeft and previewTop.
	 */
	public static void getPreviewPosition(DeviceProfile profile, int k, Point out) {
		// Cells run left to right in rows of three. With previewIconSize 40 and previewGap 8 the
		// stride is 48, so k = 4 sits at (48, 48) and k = 7 at (48, 96).
		int stride = profile.previewIconSize + profile.previewGap;
		out.x = (k % 3) * stride;
		out.y = (k / 3) * stride;
	}

	/**
	 * Empty pages go before edit mode starts.
	 */
	public void prepareEdit() {
		compact();
	}

	public int getState() {
		return state;
	}

	/**
	 * flags: 2 outside edit mode, 1 when not on a visible page; nothing reads them.
	 */
	public void setState(int state, int flags) {
		this.state = state;
	}

	@Override
	public boolean isRemovable() {
		return false;
	}
}
