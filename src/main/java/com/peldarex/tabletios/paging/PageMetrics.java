/*
 * A grid PageLayout for workspace pages that takes its sizes from a DeviceProfile. Positions step
 * by a column stride and a row stride from pageLeft and pageTop. The two hit tests reverse that
 * mapping, using bands sized by the gaps and, in edit mode, by the delete badge.
 */
package com.peldarex.tabletios.paging;

import android.graphics.Point;

import com.peldarex.tabletios.DeviceProfile;

/**
 * The workspace page grid: DeviceProfile.gridColumns x gridRows cells from pageLeft, pageTop,
 * pageColumnGap apart horizontally and cellHeight + pageRowGap apart vertically.
 */
public class PageMetrics extends PageLayout {
    private DeviceProfile layoutCalculator;

    public PageMetrics(DeviceProfile layoutCalculator) {
        this.layoutCalculator = layoutCalculator;
    }

    /**
     * The column stride is icon width plus gap, while rows use cellHeight rather than iconHeight.
     */
    private int columnStride() {
        return layoutCalculator.iconWidth + layoutCalculator.pageColumnGap;
    }

    private int rowStride() {
        return layoutCalculator.cellHeight + layoutCalculator.pageRowGap;
    }

    @Override
    public void getItemPosition(int idx, int count, Point point) {
        int columns = getColumnCount();
        point.x = layoutCalculator.pageLeft + columnStride() * (idx % columns);
        point.y = layoutCalculator.pageTop + rowStride() * (idx / columns);
    }

    @Override
    public int getRowCount() {
        return DeviceProfile.gridRows;
    }

    @Override
    public int getColumnCount() {
        return DeviceProfile.gridColumns;
    }

    /**
     * Same bands as GridPageLayout, with the page gaps: each column runs from half a gap left of
     * the icon to half a gap right of it; its left quarter is slot 0, the middle half slot 1 and
     * the right quarter slot 2. Rows hit only over the icon's height.
     */
    @Override
    public int findInsertPosition(int x, int y) {
        final int margin = layoutCalculator.pageColumnGap;
        final int iconWidth = layoutCalculator.iconWidth;
        final int startX = layoutCalculator.pageLeft - margin / 2;
        int hitCol = 0;
        int hitSlot = 0;
        // Points left of startX stay at column 0, slot 0. Columns past the last clamp to the last
        // one, where wx exceeds the stride and so gives slot 2.
        if (x >= startX) {
            int offset = x - startX;
            hitCol = Math.min(offset / columnStride(), getColumnCount() - 1);
            int wx = offset - hitCol * columnStride();
            // With pageLeft 20, gap 16 and iconWidth 64, startX is 12 and the stride is 80. x =
            // 100 gives offset 88, column 1 and wx 8, which is under 24, so slot 0; x = 130 gives
            // wx 38, which is under 56, so slot 1.
            if (wx < margin / 2 + iconWidth / 4) {
                hitSlot = 0;
            } else if (wx < margin / 2 + iconWidth * 3 / 4) {
                hitSlot = 1;
            } else {
                hitSlot = 2;
            }
        }

        int hitRow = 0;
        final int startY = layoutCalculator.pageTop;
        // Points above pageTop count as row 0. Below it, a point in the gap under an icon, or past
        // the last row, gives -1.
        if (y >= startY) {
            int offset = y - startY;
            hitRow = offset / rowStride();
            if (offset % rowStride() >= layoutCalculator.iconHeight || hitRow >= getRowCount()) {
                return -1;
            }
        }
        // The cell index is row-major, matching getItemPosition.
        return encodeInsertPosition(hitRow * getColumnCount() + hitCol, hitSlot);
    }

    @Override
    public int findItemAt(int x, int y, int editMode) {
        final DeviceProfile lc = layoutCalculator;
        // Outside edit mode only the icon counts; in edit mode each cell reaches left and up by the
        // badge offset plus touch padding, whose top-left corner is the delete badge.
        int padX = editMode == 0 ? 0 : lc.badgeOffsetX + lc.badgeTouchPadding;
        int padY = editMode == 0 ? 0 : lc.badgeOffsetY + lc.badgeTouchPadding;
        // wx and wy are measured from the padded cell origin, so within each cell the icon starts
        // at padX, padY.
        int wx = x - (lc.pageLeft - padX);
        int wy = y - (lc.pageTop - padY);
        if (wx < 0 || wy < 0) {
            return -1;
        }
        int col = wx / columnStride();
        int row = wy / rowStride();
        int cx = wx % columnStride();
        int cy = wy % rowStride();
        // A point in a column's trailing gap, or past the grid, hits nothing.
        if (col >= getColumnCount() || row >= getRowCount() || cx >= lc.iconWidth + padX
                || cy >= lc.iconHeight + padY) {
            return -1;
        }
        int idx = col + row * getColumnCount();
        // The badge zone is checked before the icon, so where the two overlap, the badge wins.
        if (editMode != 0 && cx < lc.badgeTouchPadding + lc.badgeWidth
                && cy < lc.badgeTouchPadding + lc.badgeHeight) {
            return encodeItemHit(idx, 1);
        }
        // A point in the padding strip that is outside the badge zone hits nothing.
        if (cx >= padX && cy >= padY) {
            return encodeItemHit(idx, 0);
        }
        return -1;
    }

    @Override
    public boolean isGridLayout() {
        return true;
    }
}
