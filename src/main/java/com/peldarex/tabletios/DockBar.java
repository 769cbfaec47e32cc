/*
 * Shows the dock as a single-row PageSlots, with the presenter's dock bitmap behind the icons and
 * a height fixed by the device profile. splitSpecialIcons pulls up to four recognised apps out of
 * an item list into fixed holder slots, and setIcons then rebuilds the row from a holder array's
 * non-null entries in order.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.paging.DockBarSingleRowLayout;
import com.peldarex.tabletios.paging.PageSlots;

import java.util.List;

public class DockBar extends PageSlots {

    public DockBar(Context context) {
        super(context);
    }

    public DockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DockBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initialize(DeviceProfile profile, ObjectPool pool, IconLoader iconLoader, HomeScreenController controller) {
        // Binds to the controller and its primary renderer, then installs the single-row layout.
        super.bind(null, controller, controller.getPrimaryRenderer(), null);
        setPageLayout(new DockBarSingleRowLayout(this));
    }

    public void updateJigglingContext() {
        super.setJigglingContext(getPresenter().getJiggle());
    }

    /**
     * Each recognised item is moved to holder index 0 to 3 and replaced by null in the list, so
     * the list keeps its size and indexes. The checks run in order, so an item matching several
     * goes to the lowest index, and a later match overwrites an earlier holder entry.
     */
    public void splitSpecialIcons(List items, AppItem[] holders, AppTypeResolver typeResolver, AppDatabase database) {
        for (int i = 0; i < items.size(); i++) {
            AppItem appItem = (AppItem) items.get(i);

            String iconTarget = appItem.getIconTarget();
            String iconActivity = appItem.getIconActivity();

            if (typeResolver.isFirstDockApp(iconTarget, iconActivity)) {
                holders[0] = appItem;
                items.set(i, null);
            } else if (typeResolver.isSecondDockApp(iconTarget, iconActivity)) {
                holders[1] = appItem;
                items.set(i, null);
            } else if (typeResolver.isThirdDockApp(iconTarget, iconActivity)) {
                holders[2] = appItem;
                items.set(i, null);
            } else if (typeResolver.isFourthDockApp(iconTarget, iconActivity)) {
                holders[3] = appItem;
                items.set(i, null);
            }
        }
    }

    @Override
    public void setIcons(AppItem[] icons) {
        // Clears the row first, then adds in array order, leaving out null holders.
        clearIcons();
        for (AppItem appItem : icons) {
            if (appItem != null) {
                addIcon(appItem);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DeviceProfile deviceProfile = getLayoutCalculator();
        ObjectPool objectPool = getObjectPool();
        Bitmap dockBitmap = getPresenter().getDockBitmap();

        Rect rect = objectPool.tempRect;
        // The background starts dockPaddingTop below the top edge, leaving that band uncovered,
        // and is stretched over the rest; the superclass then draws the icons over it.
        rect.set(0, deviceProfile.dockPaddingTop, getWidth(), getHeight());
        canvas.drawBitmap(dockBitmap, null, rect, objectPool.bitmapPaint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DeviceProfile deviceProfile = getLayoutCalculator();

        int availableWidth = getMeasuredWidth();
        // The height is always padding plus dock height, whatever the measure spec; the width is
        // the one the superclass measured.
        int totalHeight = deviceProfile.dockPaddingTop + deviceProfile.dockHeight;

        setMeasuredDimension(availableWidth, totalHeight);
    }
}
