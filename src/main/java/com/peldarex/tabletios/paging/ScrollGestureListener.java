/*
 * Turns a mostly horizontal fling into a one-page move through the view's scrollToNext or
 * scrollToPrevious.
 */
package com.peldarex.tabletios.paging;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A horizontal fling moves one page: to the left to the next page, to the right to the previous
 * one, at the fling's speed. A fling past the first or last page is left to the release's settle.
 */
public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final PageScrollView view;

    public ScrollGestureListener(PageScrollView view) {
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A mostly vertical fling returns false, leaving the gesture unhandled.
        if (Math.abs(velocityX) < Math.abs(velocityY)) {
            return false;
        }
        int scrollX = view.getScrollX();
        int width = view.getWidth();
        if (velocityX < 0) {
            // E.g. width 800 and a content count of 3 refuse a left fling at scrollX 2400 or more;
            // a right fling is refused at 800 or less.
            if (scrollX >= width * view.getContentCount()) {
                return false;
            }
            // velocityX is negative here, so it is negated to pass a positive speed.
            view.scrollToNext(-velocityX, PageScrollView.ANIM_DECELERATE, null);
        } else {
            if (scrollX <= width) {
                return false;
            }
            view.scrollToPrevious(velocityX, PageScrollView.ANIM_DECELERATE, null);
        }
        return true;
    }
}
