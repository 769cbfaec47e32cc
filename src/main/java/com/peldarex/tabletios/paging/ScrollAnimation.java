/*
 * Animates the view's horizontal scroll from a Scroller, one step per animation frame, reposting
 * itself until the scroller is done and then running the end action. The view's scrollAnimator
 * field is shared state: start stops any other animation held there, so only one drives scrollTo
 * at a time. Both stop and finish cancel the posted frame, but only finish and a natural end run
 * the end action.
 */
package com.peldarex.tabletios.paging;

import android.widget.Scroller;

/**
 * Drives a started Scroller: on each animation frame the view scrolls to the scroller's position
 * and scrollCallback hears of it; when the scroller is done the end action runs. Starting one
 * makes it the view's scrollAnimator, stopping the one before.
 */
public class ScrollAnimation implements Runnable {
    private final PageScrollView view;
    private final Runnable endAction;
    private Scroller scroller;
    /**
     * Starts true so run and finish do nothing until start has set a scroller.
     */
    private boolean finished = true;
    ScrollCallback scrollCallback;

    /**
     * Without an end action of its own, the listener still hears where the view comes to rest.
     */
    public ScrollAnimation(PageScrollView view) {
        this(view, new FlingEndAction(view, null));
    }

    public ScrollAnimation(PageScrollView view, Runnable endAction) {
        this.view = view;
        this.endAction = endAction;
    }

    public void start(Scroller scroller) {
        // Stopping the previous animation removes its posted frame, so two animations never fight
        // over scrollTo; its end action is skipped.
        if (view.scrollAnimator != null && view.scrollAnimator != this) {
            view.scrollAnimator.stop();
        }
        this.scroller = scroller;
        finished = false;
        view.scrollAnimator = this;
        view.postOnAnimation(this);
    }

    @Override
    public void run() {
        if (finished) {
            return;
        }
        boolean more = scroller.computeScrollOffset();
        int x = scroller.getCurrX();
        view.scrollTo(x, 0);
        if (scrollCallback != null) {
            scrollCallback.onScroll(x);
        }
        // Whichever check ends the loop, control goes to end, which runs the end action once.
        if (more && !scroller.isFinished()) {
            view.postOnAnimation(this);
        } else {
            end();
        }
    }

    /**
     * Stops where it is; the end action does not run.
     */
    public void stop() {
        finished = true;
        view.removeCallbacks(this);
    }

    /**
     * Jumps to the final position and ends as if the animation had run out.
     */
    public void finish() {
        if (finished) {
            return;
        }
        view.removeCallbacks(this);
        scroller.abortAnimation();
        // abortAnimation leaves the scroller at its final position, which is reported just as a
        // normal last frame would be.
        view.scrollTo(scroller.getFinalX(), 0);
        if (scrollCallback != null) {
            scrollCallback.onScroll(scroller.getFinalX());
        }
        end();
    }

    private void end() {
        finished = true;
        if (endAction != null) {
            endAction.run();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Reads the scroller set by start, so start must have been called at least once.
     */
    public int getFinalScrollX() {
        return scroller.getFinalX();
    }
}
