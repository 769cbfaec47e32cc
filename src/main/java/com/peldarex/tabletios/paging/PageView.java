/*
 * Declares the callbacks a page implements so the scrolling container can tell it about visibility
 * changes; each implementing page decides what a call does, such as freeing or reloading its
 * content.
 */
package com.peldarex.tabletios.paging;

/**
 * A page of a PageScrollView, told as scrolling brings it into view or takes it away.
 */
public interface PageView {
    /** The page is about to come into view. */
    void onShow();

    /** The page is about to leave the view. */
    void onHide();

    /** The page is two pages away: its resources may go. */
    void onRelease();

    /** The page is two pages away in the scroll direction and will be needed soon. */
    void onRefresh();

    void onNeighborShown();

    void onNeighborHidden();
}
