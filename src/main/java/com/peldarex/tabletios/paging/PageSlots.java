/*
 * Holds a page's slots in a list and draws them at pageLayout positions after translating past the
 * padding. Changes made through addItem, setItem, removeItem, takeItem and clear mark the page
 * messed, and redraw it unless autoLayout is off; setIcons and addIcon only redraw. bind must
 * supply the layout, controller and renderer before anything is drawn, and the controller before
 * any icons load. In edit mode each draw posts ticker for the next frame, and taps are decoded
 * through the layout's hit codes into calls on the activity.
 */
package com.peldarex.tabletios.paging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.peldarex.tabletios.DeviceProfile;
import com.peldarex.tabletios.HomeScreenController;
import com.peldarex.tabletios.ItemRenderer;
import com.peldarex.tabletios.LauncherActivity;
import com.peldarex.tabletios.ObjectPool;
import com.peldarex.tabletios.Page;
import com.peldarex.tabletios.PageContainer;
import com.peldarex.tabletios.effects.DrawState;
import com.peldarex.tabletios.effects.OverlayRenderer;
import com.peldarex.tabletios.items.AppItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The view of one page of items: a workspace page, the dock (DockBar) or a page of the open
 * folder. Items sit in slots (null = empty slot) at the positions of the PageLayout, inside the
 * view's padding, and are drawn through the ItemRenderer. While editing, icons jiggle and
 * removable items show a delete badge. Taps and long presses go to the LauncherActivity that is
 * this view's context.
 */
public class PageSlots extends View implements Page, PageView {

    /**
     * Slot list in page order; null entries are empty slots, kept so that later items keep their
     * indexes.
     */
    private ArrayList items = new ArrayList();
    /**
     * Set when slots change through the Page methods or when the page loses an inner gap;
     * setMessed overwrites it.
     */
    private boolean messed = false;
    /**
     * Stays -1 until setPageId stores an id.
     */
    private int pageId = -1;
    private PageContainer iconContainer;

    private PageLayout pageLayout;
    private HomeScreenController controller;
    private ItemRenderer renderer;
    private DrawState jiggle;
    private final OverlayRenderer overlay = new OverlayRenderer();

    private boolean editing = false;
    /**
     * True by default; setAutoLayout(false) makes change calls skip invalidate until applyLayout
     * turns it back on.
     */
    private boolean autoLayout = true;

    private final Point drawPoint = new Point();
    private final Paint dimPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * A single shared Runnable, so that removeCallbacks can cancel the pending frame.
     */
    private final Runnable ticker = new InvalidateRunnable(this);
    private GestureDetector gestureDetector;

    public PageSlots(Context context) {
        super(context);
        init();
    }

    public PageSlots(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageSlots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Alpha 0x80 out of 255 draws disabled items at about half opacity.
        dimPaint.setAlpha(0x80);
        gestureDetector = new GestureDetector(getContext(), new SlotGestureListener(this));
    }

    /**
     * Sets everything onDraw needs; until the layout, controller and renderer are set, onDraw
     * draws nothing.
     */
    public void bind(PageLayout layout, HomeScreenController controller, ItemRenderer renderer, DrawState jiggle) {
        this.pageLayout = layout;
        this.controller = controller;
        this.renderer = renderer;
        this.jiggle = jiggle;
    }

    public void setPageLayout(PageLayout layout) {
        pageLayout = layout;
        invalidate();
    }

    public PageLayout getPageLayout() {
        return pageLayout;
    }

    public void setJigglingContext(DrawState jiggle) {
        this.jiggle = jiggle;
    }

    public HomeScreenController getPresenter() {
        return controller;
    }

    public DeviceProfile getLayoutCalculator() {
        return controller.getLayoutConfig();
    }

    public ObjectPool getObjectPool() {
        return controller.getObjectPool();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Items
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Fills the page from a slot array; trailing empty slots are left out.
     */
    public void setIcons(AppItem[] icons) {
        clearIcons();
        for (int i = 0; i < icons.length; i++) {
            // addIcon is used rather than addItem, so filling a page does not mark it messed.
            addIcon(icons[i]);
        }
        // Only trailing nulls go here, so gaps between items keep their slot indexes: [A, null, B,
        // null] becomes [A, null, B].
        trimEmptySlots(false);
        changed();
    }

    public void clearIcons() {
        items.clear();
        changed();
    }

    public void addIcon(AppItem item) {
        items.add(item);
        changed();
    }

    @Override
    public int indexOf(AppItem item) {
        return items.indexOf(item);
    }

    @Override
    public AppItem getItem(int index) {
        // An out-of-range index returns null, the same as an empty slot.
        return index >= 0 && index < items.size() ? (AppItem) items.get(index) : null;
    }

    /**
     * Appends the items to list, empty slots too when withEmpty is set.
     */
    @Override
    public void collectItems(List list, boolean withEmpty) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item != null || withEmpty) {
                list.add(item);
            }
        }
    }

    /**
     * Appends item (null appends an empty slot) and returns its index.
     */
    public int addItem(AppItem item) {
        items.add(item);
        modified();
        return items.size() - 1;
    }

    /**
     * Inserts item at index, shifting the later slots.
     */
    @Override
    public boolean addItem(int index, AppItem item) {
        // Padding to index - 1 makes index at most the size, which is the range ArrayList.add
        // accepts. On a page of 2 slots, index 5 adds nulls at 2 to 4 and then the item at 5,
        // leaving 6 slots.
        padTo(index - 1);
        items.add(index, item);
        modified();
        return true;
    }

    /**
     * Replaces slot index, padding the page with empty slots up to it.
     */
    @Override
    public void setItem(int index, AppItem item) {
        // Padding to index first keeps set from failing past the end.
        padTo(index);
        items.set(index, item);
        modified();
    }

    /**
     * Removes the item's slot and returns its old index, or -1.
     */
    @Override
    public int removeItem(AppItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            // The slot is removed rather than nulled, so later items shift down one index.
            items.remove(index);
            modified();
        }
        return index;
    }

    @Override
    public AppItem takeItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        AppItem item = (AppItem) items.remove(index);
        modified();
        return item;
    }

    /**
     * Pads the page with empty slots until index exists.
     */
    @Override
    public void padTo(int index) {
        // Padding alone neither marks the page messed nor redraws it.
        while (items.size() <= index) {
            items.add(null);
        }
    }

    @Override
    public void clear() {
        if (!items.isEmpty()) {
            items.clear();
            modified();
        }
    }

    /**
     * First empty slot, or -1.
     */
    public int getIndexNull() {
        return items.indexOf(null);
    }

    @Override
    public boolean isFull() {
        // Empty slots count toward capacity, so a page with gaps can be full.
        return items.size() >= getCapacity();
    }

    private int getCapacity() {
        // Before bind sets a layout, the DeviceProfile default capacity applies.
        return pageLayout != null ? pageLayout.getCapacity() : DeviceProfile.pageCapacity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    @Override
    public boolean isMessed() {
        return messed;
    }

    @Override
    public void setMessed(boolean messed) {
        this.messed = messed;
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public void setPageId(int id) {
        pageId = id;
    }

    @Override
    public void setIconContainer(PageContainer iconCont) {
        iconContainer = iconCont;
    }

    /**
     * Every Page mutation passes through here: the page is marked messed for saving, then redrawn.
     */
    private void modified() {
        messed = true;
        changed();
    }

    private void changed() {
        if (autoLayout) {
            invalidate();
        }
    }

    /**
     * While off, changes wait for applyLayout to be shown.
     */
    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    /**
     * Lays the items out again after changes. Empty slots go, as TaskQueue writes positions
     * without them, and a page that lost one between items is marked for that write.
     */
    public void applyLayout() {
        trimEmptySlots(true);
        autoLayout = true;
        invalidate();
    }

    @Override
    public void relayout() {
        applyLayout();
    }

    /**
     * Trailing nulls always go. With inner set, every remaining null goes too and marks the page
     * messed: [A, null, B, null] becomes [A, null, B], then [A, B] with messed set.
     */
    private void trimEmptySlots(boolean inner) {
        while (!items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
        }
        if (inner) {
            // remove(null) drops the first null, and returns false once none are left.
            while (items.remove(null)) {
                messed = true;
            }
        }
    }

    public void invalidateItem(int index) {
        invalidate();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Editing
    ///////////////////////////////////////////////////////////////////////////

    public void startEditing() {
        editing = true;
        // The jiggle state is taken from the controller only when bind and setJigglingContext left
        // none.
        if (jiggle == null && controller != null) {
            jiggle = controller.getJiggle();
        }
        invalidate();
    }

    public void stopEditing(boolean mirror) {
        editing = false;
        // Cancels the pending frame; the redraw that follows has no jiggle, because editing is now
        // false.
        stopAnimations();
        invalidate();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Stops the jiggle's frame updates; the next draw while editing starts them again.
     */
    public void stopAnimations() {
        removeCallbacks(ticker);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Icons
    ///////////////////////////////////////////////////////////////////////////

    private void loadIcons() {
        // Without a bound controller there is no icon loader, so nothing loads.
        if (controller == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            AppItem item = (AppItem) items.get(i);
            if (item != null) {
                item.loadIcon(controller.getIconLoader());
            }
        }
    }

    /**
     * Releases the items' icons; they load again when the page is shown.
     */
    public void recycleIcons() {
        for (int i = 0; i < items.size(); i++) {
            AppItem item = (AppItem) items.get(i);
            if (item != null) {
                item.releaseIcon();
            }
        }
    }

    /**
     * Drops the items' icons and cell bitmaps; the page goes away.
     */
    public void release() {
        stopAnimations();
        recycleIcons();
        if (renderer != null) {
            for (int i = 0; i < items.size(); i++) {
                AppItem item = (AppItem) items.get(i);
                if (item != null) {
                    item.setCachedBitmap(null, renderer);
                }
            }
        }
    }

    @Override
    public void onShow() {
        loadIcons();
        invalidate();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRelease() {
        recycleIcons();
    }

    @Override
    public void onRefresh() {
        loadIcons();
    }

    @Override
    public void onNeighborShown() {
        loadIcons();
    }

    @Override
    public void onNeighborHidden() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Drawing
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDraw(Canvas canvas) {
        // Any draw before bind does nothing.
        if (controller == null || renderer == null || pageLayout == null) {
            return;
        }
        // With editing on but no jiggle state, the page draws still, with no badges and no frame
        // loop.
        DrawState state = editing ? jiggle : null;
        int count = items.size();
        Point p = drawPoint;
        canvas.save();
        // Layout positions are relative to the content, so the canvas is shifted by the padding
        // once for all items.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (int i = 0; i < count; i++) {
            AppItem item = (AppItem) items.get(i);
            if (item == null) {
                continue;
            }
            // Icons released by recycleIcons load again on demand while drawing.
            if (item.getIcon() == null) {
                item.loadIcon(controller.getIconLoader());
            }
            // p is the reused drawPoint and is overwritten for each item.
            pageLayout.getItemPosition(i, count, p);
            int x = p.x;
            int y = p.y;
            if (state != null) {
                // Each item gets its own save, so its jiggle transform does not carry over to the
                // next item.
                canvas.save();
                overlay.applyTransform(state, canvas, x, y, 1.0f, 1.0f);
            }
            renderer.drawItemAt(item, canvas, p, item.isEnabled() ? null : dimPaint, true);
            if (state != null) {
                // The badge is drawn inside the transformed canvas, so it jiggles along with the
                // icon.
                if (item.isRemovable()) {
                    OverlayRenderer.drawBadge(state, canvas, x, y, 1.0f, null);
                }
                canvas.restore();
            }
        }
        overlay.endFrame();
        canvas.restore();

        // The jiggle needs a new frame for as long as the page shows in edit mode.
        if (state != null && isShown()) {
            // Removing first keeps at most one frame pending when several draws occur. When the
            // page is not shown, no frame is posted and the loop stops.
            removeCallbacks(ticker);
            postOnAnimation(ticker);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Hit tests and touch
    ///////////////////////////////////////////////////////////////////////////

    private int findHit(int x, int y) {
        if (pageLayout == null) {
            return -1;
        }
        // Layout hit tests take content coordinates, so the padding is subtracted; edit mode
        // widens the cells to reach the badge.
        return pageLayout.findItemAt(x - getPaddingLeft(), y - getPaddingTop(), editing ? 1 : 0);
    }

    /**
     * Index of the item under view point x, y (its delete badge included while editing), or -1.
     */
    public int findItemIndexAt(int x, int y) {
        int code = findHit(x, y);
        if (code < 0) {
            return -1;
        }
        int index = PageLayout.decodeIndex(code);
        // A hit on a cell with no item, whether an empty slot or beyond the count, gives -1.
        return getItem(index) != null ? index : -1;
    }

    /**
     * True when view point x, y is on the delete badge of a removable item while editing.
     */
    public boolean isOnDeleteBadge(int x, int y) {
        if (!editing) {
            return false;
        }
        int code = findHit(x, y);
        // Part 1 is the badge zone, which the layout reports only in edit mode.
        if (code < 0 || PageLayout.decodePart(code) != 1) {
            return false;
        }
        AppItem item = getItem(PageLayout.decodeIndex(code));
        return item != null && item.isRemovable();
    }

    /**
     * The top-left corner of the icon in slot index, in view coordinates.
     */
    public void getItemLocation(int index, Point out) {
        // Requires a bound layout; the padding is added back to turn content coordinates into view
        // coordinates.
        pageLayout.getItemPosition(index, items.size(), out);
        out.x += getPaddingLeft();
        out.y += getPaddingTop();
    }

    void onTap(int x, int y) {
        // The cast throws ClassCastException unless the view's context is a LauncherActivity.
        LauncherActivity activity = (LauncherActivity) getContext();
        // The badge is tested before the item, so a tap on it deletes rather than opens; a tap off
        // any item goes to onEmptyClick.
        if (isOnDeleteBadge(x, y)) {
            activity.onDeleteClick(getItem(PageLayout.decodeIndex(findHit(x, y))));
            return;
        }
        int index = findItemIndexAt(x, y);
        if (index >= 0) {
            activity.onItemClick(this, getItem(index));
        } else {
            activity.onEmptyClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the GestureDetector built in init, and its result is what this view
        // reports as consumed.
        return gestureDetector.onTouchEvent(event);
    }
}
