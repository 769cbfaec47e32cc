/*
 * Adds nothing to FlingEndAction; only its type differs.
 */
package com.peldarex.tabletios.paging;

/**
 * Runs when a move to the next page ends, as a FlingEndAction does.
 */
class NextScrollEnd extends FlingEndAction {
    NextScrollEnd(PageScrollView view, Runnable action) {
        super(view, action);
    }
}
