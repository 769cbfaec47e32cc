/*
 * Turns touches on a page of slots into actions: a tap goes to the page, and a long press first
 * looks up the item under the finger.
 */
package com.peldarex.tabletios.paging;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.peldarex.tabletios.LauncherActivity;

/**
 * A tap goes to the page's tap handling, a long press on an item to the LauncherActivity.
 */
class SlotGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final PageSlots page;

    SlotGestureListener(PageSlots page) {
        this.page = page;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture, without which GestureDetector delivers no later tap
        // or long press.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        page.onTap((int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        int index = page.findItemIndexAt(x, y);
        // A negative index means no item is there; the cast needs the page to live in a
        // LauncherActivity.
        if (index >= 0) {
            ((LauncherActivity) page.getContext()).onItemLongPress(page, index, x, y);
        }
    }
}
