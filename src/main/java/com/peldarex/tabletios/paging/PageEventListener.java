/*
 * A single callback, called by FlingEndAction when a scroll ends.
 */
package com.peldarex.tabletios.paging;

/**
 * Told the content index (0 = first page) a PageScrollView rests on after each scroll animation.
 */
public interface PageEventListener {
    void onPageChanged(int page);
}
