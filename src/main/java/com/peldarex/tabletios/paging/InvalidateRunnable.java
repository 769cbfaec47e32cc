/*
 * Requests a redraw of the held view each time it runs; PageSlots posts one per animation frame
 * while editing.
 */
package com.peldarex.tabletios.paging;

import android.view.View;

/**
 * Draws a view again: one frame of the jiggle while a page shows in edit mode.
 */
class InvalidateRunnable implements Runnable {
    private final View view;

    InvalidateRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
