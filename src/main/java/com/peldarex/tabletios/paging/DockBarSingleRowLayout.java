/*
 * Places dock icons in one centered row and maps touch points back to items for taps and drops.
 * getItemPosition works out each slot from the dock's size and the DeviceProfile metrics, and
 * switches to getIconSpacing(count) once the count passes DeviceProfile.dockSpacingThreshold.
 * findInsertPosition calls getItemPosition for each item in turn and writes into the dock's pooled
 * Point. findItemAt repeats the same centering formula inline and finds cells by modulo
 * arithmetic. Hits are packed with encodeInsertPosition or encodeItemHit, and -1 means no hit.
 */
package com.peldarex.tabletios.paging;

import android.graphics.Point;

import com.peldarex.tabletios.DeviceProfile;
import com.peldarex.tabletios.DockBar;

/**
 * Single row page layout for dockbar.
 */
public class DockBarSingleRowLayout extends PageLayout {
    
    private DockBar dockBar;

    public DockBarSingleRowLayout(DockBar dockBar) {
        this.dockBar = dockBar;
    }

    @Override
    public void getItemPosition(int idx, int count, Point point) {
	DeviceProfile wl = dockBar.getLayoutCalculator();
        // The gap is the base iconSpacing for small counts and otherwise comes from
        // getIconSpacing(count), so every position depends on the current item count as well as
        // the index.
        int margin = (count <= DeviceProfile.dockSpacingThreshold) ? wl.iconSpacing
        	: wl.getIconSpacing(count);
        // Centers the whole row. Example: width 1000, iconWidth 100, count 4, margin 50 gives a
        // row of 400 + 150 = 550 and startX 225, so idx 2 lands at 225 + 2 * 150 = 525.
        int startX = (dockBar.getWidth() - (wl.iconWidth * count + (count - 1) * margin)) / 2;
        point.x = startX + idx * (wl.iconWidth + margin);
        // Every item shares the same y, measured from the dock's bottom edge.
        point.y = dockBar.getHeight() - wl.dockHeight + wl.dockIconTop;
    }
 
    @Override
    public int getRowCount() {
        return 1;
    }
    
    @Override
    public int getColumnCount() {
        return DeviceProfile.dockColumnCount;
    }
    
    @Override
    public int findInsertPosition(int x, int y) {
        // Returns -1 for y above the dock. An empty dock gives position 0 for any point.
        int itemIdx = -1;
	DeviceProfile wl = dockBar.getLayoutCalculator();
        int itemCount = dockBar.getCount();
        if (itemCount == 0) {
            itemIdx = encodeInsertPosition(0, 0);
        } else if (y >= dockBar.getHeight() - wl.dockHeight
                + dockBar.getTop()) {
            // tempPoint is shared scratch space from the object pool and is overwritten on every
            // pass of the loop.
            Point point = dockBar.getObjectPool().tempPoint;
            for (int i = 0; i < itemCount; i++) {
                getItemPosition(i, itemCount, point);
                // Each icon is split into a before zone (slot 0) up to its first quarter, an onto
                // zone (slot 1) across its middle half, and an after zone (slot 2) past three
                // quarters. Neighbouring icons extend this by dropEdgeMargin. With x = 225 and
                // iconWidth 100, left1 is 250 and left2 is 300.
                int left0 = point.x - wl.dropEdgeMargin;
                int left1 = point.x + wl.iconWidth / 4;
                int left2 = point.x + wl.iconWidth * 3 / 4;
                int right = point.x + wl.iconWidth + wl.dropEdgeMargin;
                // The first icon's before zone runs to the far left and the last icon's after zone
                // to the far right. A point in a gap wider than the drop margins matches no zone
                // and leaves -1.
                if (i == 0 && x < left1 || i != 0 && x >= left0 && x < left1) {
                    itemIdx = encodeInsertPosition(i, 0);
                    break;
                } else if (x >= left1 && x < left2) {
                    itemIdx = encodeInsertPosition(i, 1);
                    break;
                } else if (i == itemCount - 1 && x >= left2 || i != itemCount - 1 && x >= left2 && x < right) {
                    itemIdx = encodeInsertPosition(i, 2);
                    break;
                }
            }
        }
        return itemIdx;
    }
    
    @Override
    public int findItemAt(int x, int y, int editMode) {
        int itemIdx = -1;
	DeviceProfile wl = dockBar.getLayoutCalculator();
        int itemCount = dockBar.getCount();
        // These are the same formulas as getItemPosition, so hits line up with where the icons are
        // drawn.
        int startY = dockBar.getHeight() - wl.dockHeight + wl.dockIconTop;
        int margin = (itemCount <= DeviceProfile.dockSpacingThreshold) ? wl.iconSpacing
        	: wl.getIconSpacing(itemCount);;
        int startX = (dockBar.getWidth() - (wl.iconWidth * itemCount + (itemCount - 1) * margin)) / 2;
        int endY = startY + wl.iconHeight;
        
        if (editMode == 0) {
            if (x >= startX && y >= startY && y < endY) {
                int wx = x - startX;
                int lx = wl.iconWidth + margin;
                // The remainder is the position inside one icon-plus-gap stride. Example: startX
                // 225, stride 150, x = 400 gives wx 175 and remainder 25, which is under 100, so
                // the hit is cell 1. A remainder of 100 or more falls in a gap.
                if (wx % lx < wl.iconWidth) {
                    int cIdx =  wx / lx;
                    // Clicks right of the last icon still fall on the stride pattern, so the index
                    // is capped by itemCount.
                    if (cIdx < itemCount) {
                        itemIdx = encodeItemHit(cIdx, 0);
                    }
                }
            }
        } else {
            // A nonzero editMode widens each cell left and up by badge offset plus padding. Its
            // top-left corner hits the badge (part 1), and the rest past the widened margins hits
            // the icon. The lower y bound is not widened.
            int bgP = wl.badgeOffsetX + wl.badgeTouchPadding;
            int vertP = wl.badgeOffsetY + wl.badgeTouchPadding;
            int startX_ext = startX - bgP;
            int startY_ext = startY - vertP;
            
            if (x >= startX_ext && y >= startY_ext && y < endY) {
                int wx = x - startX_ext;
                int wy = y - startY_ext;
                int lx = wl.iconWidth + margin;
                
                // In edit mode the hit width per stride is the icon plus the badge widening,
                // measured from the shifted start.
                if (wx % lx < wl.iconWidth + bgP) {
                    int cIdx =  wx / lx;
                    if (cIdx < itemCount) {
                        // The badge test runs first, so a point inside both the badge area and the
                        // icon counts as a badge hit.
                        if (wx % lx < wl.badgeTouchPadding + wl.badgeWidth
                                && wy < wl.badgeTouchPadding + wl.badgeHeight) {
                            itemIdx = encodeItemHit(cIdx, 1);
                        } else if (wx % lx >= bgP && wy >= vertP) {
                            itemIdx = encodeItemHit(cIdx, 0);
                        }
                    }
                }
            }
        }
        
        return itemIdx;
    }
    
    @Override
    public boolean isGridLayout() {
        return false;
    }
    
}
