/*
 * Mutable result holder. reset clears the flags and the item and returns this for chaining, but
 * leaves payload as it is.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

public class SelectionResult {
    public AppItem item;
    public boolean dirty;
    public boolean changed;
    public boolean consumed;
    public Object payload;

    public SelectionResult reset() {
        this.dirty = false;
        this.changed = false;
        this.consumed = false;
        this.item = null;
        return this;
    }
}
