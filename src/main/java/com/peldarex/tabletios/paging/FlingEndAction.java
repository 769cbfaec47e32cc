/*
 * A Runnable that holds a PageScrollView and an optional follow-up action.
 */
package com.peldarex.tabletios.paging;

/**
 * Runs when a scroll to a given page, or a settling scroll, ends: the view's event listener hears
 * the page it rests on, then the caller's action runs.
 */
class FlingEndAction implements Runnable {
    private final PageScrollView view;
    private final Runnable action;

    FlingEndAction(PageScrollView view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void run() {
        // The listener hears the resting page before the action runs, so the action runs after the
        // page change is reported; a null listener or a null action is skipped.
        if (view.eventListener != null) {
            view.eventListener.onPageChanged(view.getCurrentContentIndex());
        }
        if (action != null) {
            action.run();
        }
    }
}
