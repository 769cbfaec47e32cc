/*
 * Adds no behaviour: the constructor only hands the view and action to FlingEndAction, so the
 * class acts exactly like one.
 */
package com.peldarex.tabletios.paging;

/**
 * Runs when a move to the previous page ends, as a FlingEndAction does.
 */
class PrevScrollEnd extends FlingEndAction {
    PrevScrollEnd(PageScrollView view, Runnable action) {
        super(view, action);
    }
}
