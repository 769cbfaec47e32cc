/*
 * Implemented by ScrollTargetCallback; ScrollAnimation calls it after every scrollTo, including
 * the jump in finish.
 */
package com.peldarex.tabletios.paging;

/**
 * Told the scroll position on each frame of a scroll animation.
 */
public interface ScrollCallback {
    void onScroll(int scrollX);
}
