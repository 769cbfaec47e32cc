/*
 * Predicate over items that is also handed a SelectionResult to work with.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

public interface ItemFilter {
    boolean accept(AppItem item, SelectionResult result);
}
