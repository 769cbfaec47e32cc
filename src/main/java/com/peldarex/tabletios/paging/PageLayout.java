/*
 * Abstract geometry of a page. Subclasses supply the grid size, item positions and hit tests, and
 * this class supplies capacity and the shared packing of hit codes.
 */
package com.peldarex.tabletios.paging;

import android.graphics.Point;

/**
 * Places the items of a page and maps points back to slots. Positions are relative to the page's
 * content (inside its padding). Hit codes pack an index with a two-bit part: insert positions use
 * slot 0 (before the cell's item), 1 (on it) and 2 (after it); item hits use part 0 (icon) and 1
 * (delete badge).
 */
public abstract class PageLayout {

    public abstract void getItemPosition(int idx, int count, Point point);

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /**
     * Rows times columns, e.g. 4 x 5 gives 20; PageSlots.isFull compares its slot count with this.
     */
    public int getCapacity() {
        return getRowCount() * getColumnCount();
    }

    public boolean allowsOverflow() {
        return false;
    }

    /**
     * Returns an encoded insert position, or -1 where no slot matches.
     */
    public abstract int findInsertPosition(int x, int y);

    /**
     * Returns an encoded item hit, or -1. A nonzero editMode also hits the delete badges.
     */
    public abstract int findItemAt(int x, int y, int editMode);

    public abstract boolean isGridLayout();

    /**
     * The index goes above the low two bits: cell 5, slot 1 gives 5 << 2 | 1 = 21, which
     * decodeIndex turns back into 5 and decodePart into 1.
     */
    public int encodeInsertPosition(int cell, int slot) {
        return cell << 2 | slot;
    }

    public int encodeItemHit(int idx, int part) {
        return idx << 2 | part;
    }

    /**
     * The shift is arithmetic, so -1 decodes to -1; callers test for a negative code first.
     */
    public static int decodeIndex(int code) {
        return code >> 2;
    }

    public static int decodePart(int code) {
        return code & 3;
    }
}
