/*
 * Public-field holder filled by the paging view; -1 defaults mark absent neighbours, while
 * currentIndex, offset and remaining start at zero.
 */
package com.peldarex.tabletios.paging;

/**
 * Child indices around the current scroll position (-1 where there is none), and the current
 * page's scrolled-off offset and the remaining width, in pixels. Filled by PageScrollView.
 */
public class PageState {
    public int secondPrevIndex = -1;
    public int prevIndex = -1;
    public int currentIndex;
    public int nextIndex = -1;
    public int secondNextIndex = -1;
    public int offset;
    public int remaining;
}
