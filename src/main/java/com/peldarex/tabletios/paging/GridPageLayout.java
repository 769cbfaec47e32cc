/*
 * Lays out a page as a fixed three-by-three grid and resolves touch points to cells. Cell origins
 * come from the DeviceProfile grid origin, icon size and gaps, filled in row-major order.
 * findInsertPosition splits each column into before, onto and after slots and clamps the column.
 * findItemAt finds cells by modulo arithmetic over the column and row strides and can also hit a
 * badge area in edit mode. Hits are packed with encodeInsertPosition or encodeItemHit, and -1
 * means no hit.
 */
package com.peldarex.tabletios.paging;

import android.graphics.Point;

import com.peldarex.tabletios.DeviceProfile;

/**
 * 3x3 layout for page
 */
public class GridPageLayout extends PageLayout{
    private DeviceProfile layoutCalculator;
    
    public GridPageLayout(DeviceProfile layoutCalculator) {
        this.layoutCalculator = layoutCalculator;
    }
    
    private int columnX(int colIdx) {
	// Left edge of a column: a stride of icon width plus column gap from gridLeft.
	return layoutCalculator.gridLeft + (layoutCalculator.iconWidth + layoutCalculator.columnGap) * colIdx;
    }
    
    private int rowY(int rowIdx) {
	// Top edge of a row: a stride of cell height plus row gap from gridTop.
	return layoutCalculator.gridTop + (layoutCalculator.cellHeight + layoutCalculator.rowGap) * rowIdx;
    }

    @Override
    public void getItemPosition(int idx, int count, Point point) {
        // The count argument is ignored. Index 5 maps to column 2, row 1.
        int col = idx % 3;
        int row = idx / 3;
        point.x = columnX(col);
        point.y = rowY(row);
    }
    
    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int findInsertPosition(int x, int y) {
        int hitRow = 0;
        int hitCol = 0;
        int hitSlot = 0;
        
        final int margin = layoutCalculator.iconSpacing;
        // Columns are probed from half an icon spacing left of the grid, so the before slot of
        // each column starts in the gap ahead of it.
        final int startX = layoutCalculator.gridLeft - margin / 2;
        final int stride = layoutCalculator.iconWidth + layoutCalculator.columnGap;
        
        // Points left of the grid count as the before slot of column 0 and skip the zone checks.
        if (x < startX) {
            hitCol = 0;
            hitSlot = 0;
        } else {
            int offset = x - startX;
            // The column is clamped to 2, so a point far to the right is tested against the last
            // column and then rejected by the width check.
            hitCol = Math.min(offset / stride, getColumnCount() - 1);
            int wx = offset - hitCol * stride;
            
            // Zones sit at the quarter marks, shifted by half a spacing. Example: gridLeft 200,
            // iconWidth 100, columnGap 40, spacing 40 gives startX 180 and stride 140. x = 350
            // gives offset 170, column 1, wx 30, which is under 20 + 25, so slot 0.
            if (wx < margin / 2 + layoutCalculator.iconWidth / 4) {
                hitSlot = 0;
            } else if (wx < margin / 2 + layoutCalculator.iconWidth * 3 / 4) {
                hitSlot = 1;
            } else if (wx < margin + layoutCalculator.iconWidth) {
                hitSlot = 2;
            } else {
                return -1;
            }
        }
        
        final int startY = layoutCalculator.gridTop;
        // No margin for vertical spacing
        final int vStride = layoutCalculator.cellHeight + layoutCalculator.rowGap;
        // Points above the grid resolve to row 0, like points left of it.
        if (y < startY) {
            hitRow = 0;
        } else {
            int offset = y - startY;
            hitRow = offset / vStride;
            int wy = offset % vStride;

            // Only the icon height counts, so the part of cellHeight below the icon and the row
            // gap reject the drop.
            if (wy < layoutCalculator.iconHeight) {
                // Ok--do nothing
            } else {
                return -1;
            }
        }
        
        // Row-major cell index with the chosen slot packed alongside it.
        int cellIdx = hitRow * getColumnCount() + hitCol;
        return encodeInsertPosition(cellIdx, hitSlot);
    }

    @Override
    public int findItemAt(int x, int y, int editMode) {
        int itemIdx = -1;
        if (editMode == 0) {
            final int startX = layoutCalculator.gridLeft;
            final int startY = layoutCalculator.gridTop;
            if (x >= startX && y >= startY) {
                int wx = x - startX;
                int wy = y - startY;
                int lx = layoutCalculator.iconWidth + layoutCalculator.columnGap;
                int ly = layoutCalculator.cellHeight + layoutCalculator.rowGap;
                // Both remainders must fall inside the icon, so points in column or row gaps miss.
                // Column and row are then bounded by the three-by-three size.
                if (wx % lx < layoutCalculator.iconWidth && wy % ly < layoutCalculator.iconHeight) {
                    int col = wx / lx;
                    int row = wy / ly;
                    if (col < getColumnCount() && row < getRowCount()) {
                        itemIdx = col + row * getColumnCount();
                        itemIdx = encodeItemHit(itemIdx, 0);
                    }
                }
            }
        } else {
            int bgP = layoutCalculator.badgeOffsetX + layoutCalculator.badgeTouchPadding;
            int vertP = layoutCalculator.badgeOffsetY + layoutCalculator.badgeTouchPadding;
            int startX_ext = layoutCalculator.gridLeft - bgP;
            int startY_ext = layoutCalculator.gridTop - vertP;
            if (x >= startX_ext && y >= startY_ext) {
                int wx = x - startX_ext;
                int wy = y - startY_ext;
                int lx = layoutCalculator.iconWidth + layoutCalculator.columnGap;
                int ly = layoutCalculator.cellHeight + layoutCalculator.rowGap;
                int wxExt = wx % lx;
                int wyExt = wy % ly;
                // Unlike the dock, the grid also extends the hit height by vertP, so the whole
                // cell is shifted up and left by the badge offsets.
                if (wxExt < layoutCalculator.iconWidth + bgP && wyExt < layoutCalculator.iconHeight + vertP) {
                    int col = wx / lx;
                    int row = wy / ly;
                    if (col < getColumnCount() && row < getRowCount()) {
                        
                        int cellIdx = col + row * getColumnCount();
                        // The badge corner is checked first and wins where it overlaps the icon.
                        // Points in the widened band outside the badge hit nothing.
                        if (wxExt < layoutCalculator.badgeTouchPadding + layoutCalculator.badgeWidth
                                && wyExt < layoutCalculator.badgeTouchPadding + layoutCalculator.badgeHeight) {
                            itemIdx = encodeItemHit(cellIdx, 1);
                        } else if (wxExt >= bgP && wyExt >= vertP) {
                            itemIdx = encodeItemHit(cellIdx, 0);
                        }
                    }
                }
            }
        }
        return itemIdx;
    }

    @Override
    public boolean isGridLayout() {
        return true;
    }
}
