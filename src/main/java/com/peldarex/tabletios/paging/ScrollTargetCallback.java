/*
 * Called on each frame of a multi-page scroll, it works out which children of the view's
 * LinearLayout are on screen and tells each PageView onShow whenever the left-edge index changes.
 */
package com.peldarex.tabletios.paging;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Used by scrollToPage, which can pass several pages: each page that scrolls into view is told
 * onShow once. lastIndex[0] keeps the child index last seen at the left edge (-1: none yet).
 */
public class ScrollTargetCallback implements ScrollCallback {
    private final PageScrollView view;
    private final int[] lastIndex;

    public ScrollTargetCallback(PageScrollView view, int[] lastIndex) {
        this.view = view;
        this.lastIndex = lastIndex;
    }

    @Override
    public void onScroll(int scrollX) {
        int width = view.getWidth();
        // Before layout the width is zero, and the division below would throw.
        if (width <= 0) {
            return;
        }
        // E.g. width 800 and scrollX 1700 give index 2 with a remainder of 100, so children 2 and
        // 3 are shown.
        int index = scrollX / width;
        // Frames within the same page change nothing; the index lives in an array so the caller
        // shares it.
        if (index == lastIndex[0]) {
            return;
        }
        lastIndex[0] = index;
        LinearLayout container = (LinearLayout) view.getChildAt(0);
        // The page at the left edge and, while between pages, the one after it are on screen.
        int last = scrollX % width > 0 ? index + 1 : index;
        for (int i = index; i <= last && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof PageView) {
                ((PageView) child).onShow();
            }
        }
    }
}
