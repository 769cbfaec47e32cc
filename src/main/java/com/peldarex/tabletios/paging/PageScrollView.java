/*
 * Pages content views sideways inside a LinearLayout taken from the inflated layout. A blank head
 * view sits at child 0 and a tail view at the last child, so content index i is child i + 1.
 * onLayout makes every child exactly one viewport wide, so scrollX divided by the width gives the
 * child under the left edge. Touches drive an absolute drag that is damped past the first and last
 * pages. Release either leaves a fling to the gesture detector or snaps with a ScrollAnimation
 * driven by a Scroller. Before each programmatic move, refreshPageWindow tells neighbouring
 * PageViews to show, hide, release or refresh, using the shared pageInfo.
 */
package com.peldarex.tabletios.paging;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Process;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peldarex.tabletios.Application;

public class PageScrollView extends HorizontalScrollView {
    
    /**
     * Holds head view, content pages and tail view in that order. It is assigned in
     * onFinishInflate, so the view must be inflated with a LinearLayout as its first child before
     * it is attached or laid out.
     */
    private LinearLayout pageContainer;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    private boolean touchScrollEnabled = true;
    /**
     * Remembers whether the previous intercept call returned true, so the touch-down reference is
     * captured only on the first intercepted event.
     */
    private boolean touchIntercepted = false;
    
    private Scroller animScroller;
    Scroller flingScroller;
    /**
     * Uses a DecelerateInterpolator and drives the edge snaps started on ACTION_UP.
     */
    Scroller decelScroller;
    
    /**
     * The scrollX and finger x at the reference point; drag positions are computed from these
     * absolutely, not by summing deltas.
     */
    private int touchDownScrollX;
    private float touchDownX;
    
    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetector gestureDetector;
    ScrollAnimation scrollAnimator;
    
    // 600dp in pixels
    private int minOvershootVelocity;
    // One third of the view width, taken as dp and converted to pixels
    int stepPx;
   
    PageEventListener eventListener;   
   
    /**
     * Shared, reused PageState that updatePageState overwrites on each call, so its fields reflect
     * only the latest scroll position.
     */
    PageState pageInfo = new PageState();   
    private AnimConfig animConfig = new AnimConfig();
    
    public PageScrollView(Context context) {
        super(context);
        initViews();
    }
    
    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    private void initViews() {
        // The gesture listener receives this view, so fling handling can reach the package-private
        // scrollers and state.
        gestureListener = new ScrollGestureListener(this);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        flingScroller = new Scroller(getContext());
        decelScroller = new Scroller(getContext(), new DecelerateInterpolator());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        minOvershootVelocity = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600,
                dm);
    }
   
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureChildViews();
    }

    /**
     * Adds the blank head and tail views only when the container is empty. Their presence is why
     * every content index is offset by one and why clearContent keeps two children.
     */
    private View ensureChildViews() {
	if(pageContainer.getChildCount() == 0) {
	    View headView = new View(getContext());
	    View tailView = new View(getContext());
	    pageContainer.addView(headView);
	    pageContainer.addView(tailView);
	}
	return pageContainer.getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int w = r - l;
        final int h = b - t;
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Recomputed on every layout, so it tracks width changes such as rotation.
        stepPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w / 3, dm);
        
        // Each child is forced to the viewport width, whatever it measured. Child i spans w*i to
        // w*(i+1), which the index math elsewhere relies on.
        final int cw = pageContainer.getChildCount() * w;
        pageContainer.layout(0, 0, cw, h);
        
        for(int i = 0; i < pageContainer.getChildCount(); i++) {
            View child = pageContainer.getChildAt(i);
            int left = w * i;
            child.layout(left, 0, left + w, h);
        }
    }
    
    /**
     * Register a callback to be invoked when a change happens to the scroll
     * position.
     *
     * @param listener The ViewTreeObserver.OnScrollChangedListener
     */
    public void setOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged();
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        
        // When touch scrolling is off, every event is intercepted, and onTouchEvent then returns
        // false for it.
        if (!touchScrollEnabled) {
            ret = true;
        } else {
            ret = super.onInterceptTouchEvent(ev);
            // On the first event the parent scroll view claims, the current finger and scroll
            // positions become the drag reference. Without this, a drag taken over mid-gesture
            // would jump.
            if (!touchIntercepted && ret) {
                touchDownX = ev.getX();
                touchDownScrollX = getScrollX();
            }
            touchIntercepted = ret;
        }
        
        return ret;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With the icon cache on, any child that overlaps the visible range is made visible before
        // drawing. Example: scrollX 1080 and width 1080 show only the child spanning 1080 to 2160.
        if (Application.useIconCache) {
            int scrollX = getScrollX();
            int endX = scrollX + getWidth();
            for (int i = 0, count = pageContainer.getChildCount(); i < count; i++) {
                View child = pageContainer.getChildAt(i);
                int left = child.getLeft(), right = child.getRight();
                if (left < endX && right > scrollX)
                    child.setVisibility(View.VISIBLE);
            }
        }
        super.dispatchDraw(canvas);
    }
    private View getHeadView() {
	return pageContainer.getChildAt(0);
    }
    
    private View getTailView() {
	return pageContainer.getChildAt(pageContainer.getChildCount() - 1);
    }
    
    private View getFirstView() {
	return pageContainer.getChildAt(1);
    }

    private View getLastView() {
	return pageContainer.getChildAt(pageContainer.getChildCount() - 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret;
        if (!touchScrollEnabled) {
            ret = false;
        } else {
            ret = true; // Explicitly declare handling of all touch events
                        // to prevent processing by HorizontalScrollView
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Reference point for scroll animation
                    touchDownX = ev.getX();
                    touchDownScrollX = getScrollX();
                    
                    // If the touch lands while the head or tail view is showing, the reference
                    // scroll is clamped to the first or last content page and the view jumps there
                    // at once.
                    if(isOutOfBounds()) {
                	if(isAnimating()) {
                	    scrollAnimator.stop();
                	}
                	touchDownScrollX = Math.max(touchDownScrollX, getFirstView().getLeft());
                	touchDownScrollX = Math.min(touchDownScrollX, getLastView().getLeft());
                	scrollTo(touchDownScrollX, 0);
                    } else {
                        // Stop existing animation on touch down
                        if (isAnimating()) {
                	    scrollAnimator.stop();
                        }
                    }
                    gestureDetector.onTouchEvent(ev);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    gestureDetector.onTouchEvent(ev);
                    float deltaX = ev.getX() - touchDownX;
                    
                    // Past either end the content moves a third as far as the finger beyond that
                    // end. The scroll is absolute from the touch-down point.
                    int x = (int) (touchDownScrollX - deltaX);
                    int edge = Math.max(getFirstView().getLeft(), Math.min(getLastView().getLeft(), x));
                    scrollTo(edge + (x - edge) / 3, 0);
                    break;
                case MotionEvent.ACTION_UP:
                	// Do not handle gesture if it is a fling gesture as we 
                	// already handle it
                    if (!gestureDetector.onTouchEvent(ev)) {
                	final int curScrollX = getScrollX();
                	updatePageState(pageInfo);
                	// An aligned position (offset 0) needs no snap.
                	if(pageInfo.offset > 0) {
                	    // Index 0 means the head view is showing, so the view snaps forward onto
                	    // the first page by the remaining width.
                	    if(pageInfo.currentIndex == 0) {
                		decelScroller.startScroll(curScrollX, 0, pageInfo.remaining, 0,
        		        		SCROLL_TIME);
        		        new ScrollAnimation(this).start(decelScroller);
                	    } else if(pageInfo.nextIndex < 0) {
                		decelScroller.startScroll(curScrollX, 0, -pageInfo.offset, 0,
        		        		SCROLL_TIME);
        		        new ScrollAnimation(this).start(decelScroller);
                	    } else {
                		View curView = pageContainer.getChildAt(pageInfo.currentIndex);
                		// Less than half a page past the boundary snaps back, otherwise forward.
                		if(pageInfo.offset < curView.getWidth() / 2) {
                		    scrollToPrevious(0, PageScrollView.ANIM_DECELERATE, null);
                		} else {
                		    scrollToNext(0, PageScrollView.ANIM_DECELERATE, null);
                		}
                	    }
                	}
                    }
                    
                    break;
            }
        }
        return ret;
    }
    
    private boolean isOutOfBounds() {
	final int curScrollX = getScrollX();
	// True when the viewport overlaps the head view or reaches past the tail view's left edge.
	return (curScrollX < getHeadView().getRight() 
		    || curScrollX + getWidth() > getTailView().getLeft());
    }
    
    public boolean isAnimating() {
        // False while no ScrollAnimation is held in scrollAnimator.
        return scrollAnimator != null && !scrollAnimator.isFinished();
    }
    
    public void setEventListener(PageEventListener listener) {
        eventListener = listener;
    }
   
    /**
     * Update prev/cur/next page idx based on current scrollX.
     */
    private void updatePageState(PageState pageState) {
        final int numPages = pageContainer.getChildCount();
        final int curScrollX = getScrollX();
        final int contentWidth = getWidth();
        
        final int numPrevPages = 2;
        // Example: width 1080, scrollX 2500 gives current 2 and offset 340. Prev is 1 and
        // secondPrev 0. Next is 3 + 1 = 4, because child 3 is already partly on screen, and
        // secondNext is 5. Remaining is 740.
        final int curIdx = curScrollX / contentWidth;
        final int curOffset = curScrollX % contentWidth;
        pageState.secondPrevIndex = curIdx - numPrevPages;
        pageState.prevIndex = curIdx - 1;
        pageState.nextIndex = curIdx + 1;
        if (curOffset > 0)
            pageState.nextIndex++;
        pageState.secondNextIndex = pageState.nextIndex + 1;

        // Check index bounds
        if (pageState.secondPrevIndex < 0 || pageState.secondPrevIndex >= numPages)
            pageState.secondPrevIndex = -1;
        if (pageState.prevIndex < 0 || pageState.prevIndex >= numPages)
            pageState.prevIndex = -1;
        if (pageState.nextIndex < 0 || pageState.nextIndex >= numPages)
            pageState.nextIndex = -1;
        if (pageState.secondNextIndex < 0 || pageState.secondNextIndex >= numPages)
            pageState.secondNextIndex = -1;

        pageState.offset = curOffset;
        pageState.remaining = contentWidth - pageState.offset;
        pageState.currentIndex = curIdx;
    }
    
    private void configureAnimation(float velocity, int distance,
	    int accelType, AnimConfig config) {
	switch (accelType) {
	    case ANIM_ACCEL_DECEL:
		config.duration = SCROLL_TIME;
		config.interpolator = new AccelerateDecelerateInterpolator();
		break;
	    case ANIM_DECELERATE:
		config.duration = SCROLL_TIME * 5 / 4;
		// The curve is steeper for slower releases. A velocity of 1200 gives a factor of 1.4 / 2 =
		// 0.7, and a velocity of 0 uses 1.4.
		config.interpolator = new DecelerateInterpolator(velocity != 0 ? 1.4f / (velocity / 600.0f)
			: 1.4f);
		break;
	    case ANIM_OVERSHOOT:
		// A sixth of the velocity, floored at 600 dp per second, gives the duration: distance over
		// velocity in ms. Example: 800 px at 7200 px/s gives 1200 px/s, so 666 ms.
		velocity = Math.max(minOvershootVelocity, velocity / 6);
		config.duration = (int) ((float) distance / velocity * 1000.0f);
		config.interpolator = new OvershootInterpolator(2.5f);
		break;
	    default:
		config.duration = SCROLL_TIME * 5 / 4;
		// Unknown types get a null interpolator, which Scroller replaces with its own default
		// curve.
		config.interpolator = null;
		break;
	}
    }
    
    /**
     * Scroll to previous page.
     * 
     * @param velocity Speed of scrolling
     * @param accelType Acceleration type
     * @param scrollEndAction Action to be executed when scrolling stops.
     */
    public void scrollToPrevious(float velocity, int accelType, Runnable scrollEndAction) {
        // Raises the calling thread's priority to -10 for the animation that follows.
        Process.setThreadPriority(-10);
        // Passing true hides the next page, releases the one after it, shows the previous page and
        // refreshes the one before that.
        PageState pageInfo = refreshPageWindow(true, null);
        
        int distance;
        // When aligned, the move is one full width of the previous child; otherwise it only
        // scrolls back to the current page's left edge. Example: offset 340 moves left by 340.
        if (pageInfo.offset == 0) {
            if (pageInfo.prevIndex < 0)
                return;
            View prevView = pageContainer.getChildAt(pageInfo.prevIndex);
            distance = prevView.getWidth();
        } else {
            distance = pageInfo.offset;
        }
        
        configureAnimation(velocity, distance, accelType, animConfig);
        
        // Scroll animation and callback
        animScroller = new Scroller(getContext(), animConfig.interpolator);
        animScroller.startScroll(getScrollX(), 0, -distance, 0, animConfig.duration);
        new ScrollAnimation(this, new PrevScrollEnd(this, scrollEndAction)).start(animScroller);
        
    }

    /**
     * Scroll to next page.
     * 
     * @param velocity Speed of scrolling
     * @param accelType Acceleration type
     * @param scrollEnd Action to be executed when scrolling stops.
     */
    public void scrollToNext(float velocity, int accelType, Runnable scrollEnd) {
        Process.setThreadPriority(-10);
        // Passing false hides the previous page, releases the second previous, shows the next and
        // refreshes the second next.
        PageState pageInfo = refreshPageWindow(false, null);
        
        if (pageInfo.nextIndex < 0)
            return;
        
        // Remaining is a full width when aligned, or the rest of the current page. Example: width
        // 1080, offset 340 gives 740.
        final int distance = pageInfo.remaining;
        configureAnimation(velocity, distance, accelType, animConfig);
        
        // Scroll animation and callback
        animScroller = new Scroller(getContext(), animConfig.interpolator);
        animScroller.startScroll(getScrollX(), 0, distance, 0, animConfig.duration);
        new ScrollAnimation(this, new NextScrollEnd(this, scrollEnd)).start(animScroller);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // PageContainer manipulation
    ///////////////////////////////////////////////////////////////////////////
    public void addContent(View contentView) {
        // Inserts before the tail view, so the tail always stays last.
        pageContainer.addView(contentView, pageContainer.getChildCount() - 1);
    }
    
    public void addContentAt(View contentView, int pos) {
	// The +1 skips the head view, so pos 0 becomes the first content page.
	pageContainer.addView(contentView, pos + 1);
    }
    
    public void clearContent() {
	// Removes content from child 1 until only the head and tail views remain.
	while(pageContainer.getChildCount() > 2) {
	    pageContainer.removeViewAt(1);
	}
    }
    
    public void removeContentAt(int pos) {
        pageContainer.removeViewAt(pos + 1);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Misc
    ///////////////////////////////////////////////////////////////////////////
    public void setTouchScrollEnabled(boolean enabled) {
        touchScrollEnabled = enabled;
    }
    
    public void stopAnimation() {
        if(scrollAnimator != null) {
            scrollAnimator.stop();
        }
    }
    
    /**
     * Ends a running scroll animation at once at its final position.
     */
    public void finishScroll() {
        if (isAnimating()) {
            scrollAnimator.finish();
        }
    }
    
    /**
     * Lays the pages out again, e.g. at the new width after an orientation change.
     */
    public void requestRelayout() {
        // Both the container and this view are invalidated so onLayout runs again and recomputes
        // child widths and stepPx.
        pageContainer.requestLayout();
        requestLayout();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Scrolling
    ///////////////////////////////////////////////////////////////////////////
    public void scrollToPage(int pageIdx, float velocity, Runnable scrollEnd) {
        Process.setThreadPriority(-10);
        // A one-element array keeps the callback's last child index; -1 means none yet.
        final int[] lastIndex = new int[] {-1};
        ScrollCallback scrollCallback = new ScrollTargetCallback(this, lastIndex);
        scrollCallback.onScroll(0);
        // Positive when moving back toward lower pages. The distance adds the current offset so
        // the move ends aligned. Example: current 3, target 1, offset 0 gives 2 * width.
        int pageIncrement = pageInfo.currentIndex - pageIdx;
        int scrollDistance = getWidth() * pageIncrement + pageInfo.offset;
        // With no velocity, the duration is half of SCROLL_TIME per page: two pages take 280 ms.
        // Otherwise it is the distance divided by the velocity in pixels per millisecond.
        final int duration = (velocity == 0) ?
                Math.round(pageIncrement / 2.0f * SCROLL_TIME)
                : (int)(scrollDistance / (velocity / 1000));
        
        // Uses an accelerating curve with a factor of 0.7, so a multi-page jump speeds up toward
        // its end.
        animScroller = new Scroller(getContext(), new AccelerateInterpolator(0.7f));
        animScroller.startScroll(getScrollX(), 0, -scrollDistance, 0, duration);
        ScrollAnimation animation = new ScrollAnimation(this, new FlingEndAction(this, scrollEnd));
        // Attaches the callback that follows the scroll by the last child index it has seen.
        animation.scrollCallback = scrollCallback;
        animation.start(animScroller);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Page state update
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Notify the pages next to the current one of the scroll direction
     */
    private void notifyAdjacentPages(boolean scrollingRight) {
        PageState pageInfo = this.pageInfo;
        updatePageState(pageInfo);
        if(scrollingRight) {
            if(pageInfo.nextIndex >= 0) {
                View nextPage = pageContainer.getChildAt(pageInfo.nextIndex);
                if(nextPage instanceof PageView) {
                    ((PageView) nextPage).onNeighborHidden();
                }
            }
            if(pageInfo.prevIndex >= 0) {
                View prevPage = pageContainer.getChildAt(pageInfo.prevIndex);
                if(prevPage instanceof PageView) {
                    ((PageView) prevPage).onNeighborShown();
                }
            }
        } else { // scrolling left
            if(pageInfo.prevIndex >= 0) {
                View prevPage = pageContainer.getChildAt(pageInfo.prevIndex);
                if(prevPage instanceof PageView) {
                    ((PageView) prevPage).onNeighborHidden();
                }
            }
            if(pageInfo.nextIndex >= 0) {
                View nextPage = pageContainer.getChildAt(pageInfo.nextIndex);
                if(nextPage instanceof PageView) {
                    ((PageView) nextPage).onNeighborShown();
                }
            }
        }
    }
    
    /**
     * Notify the pages around the current one before scrolling in the given
     * direction.
     */
    private PageState refreshPageWindow(boolean scrollingRight, PageState pageInfo) {
        // Refresh PageState info
        if(pageInfo == null) {
            // With no state supplied, the shared pageInfo is recomputed from the current scrollX
            // and returned to the caller.
            pageInfo = this.pageInfo;
            updatePageState(pageInfo);
        }
        if(scrollingRight) {
            if(pageInfo.nextIndex >= 0) {
                View nextPage = pageContainer.getChildAt(pageInfo.nextIndex);
                if(nextPage instanceof PageView) {
                    ((PageView) nextPage).onHide();
                }
            }
            if(pageInfo.secondNextIndex >= 0) {
                View view = pageContainer.getChildAt(pageInfo.secondNextIndex);
                if(view instanceof PageView) {
                    ((PageView) view).onRelease();
                }
            }
            if(pageInfo.prevIndex >= 0) {
                View view = pageContainer.getChildAt(pageInfo.prevIndex);
                if(view instanceof PageView) {
                    ((PageView) view).onShow();
                }
            }
            if(pageInfo.secondPrevIndex >= 0) {
                View view = pageContainer.getChildAt(pageInfo.secondPrevIndex);
                if(view instanceof PageView) {
                    ((PageView) view).onRefresh();
                }
            }
        } else { // scrolling left
            if(pageInfo.prevIndex >= 0) {
                View prevPage = pageContainer.getChildAt(pageInfo.prevIndex);
                if(prevPage instanceof PageView) {
                    ((PageView) prevPage).onHide();
                }
            }
            if(pageInfo.secondPrevIndex >= 0) {
                View view = pageContainer.getChildAt(pageInfo.secondPrevIndex);
                if(view instanceof PageView) {
                    ((PageView) view).onRelease();
                }
            }
            if(pageInfo.nextIndex >= 0) {
                View nextPage = pageContainer.getChildAt(pageInfo.nextIndex);
                if(nextPage instanceof PageView) {
                    ((PageView) nextPage).onShow();
                }
            }
            if(pageInfo.secondNextIndex >= 0) {
                View view = pageContainer.getChildAt(pageInfo.secondNextIndex);
                if(view instanceof PageView) {
                    ((PageView) view).onRefresh();
                }
            }
        }
        
        return pageInfo;
    }
    
    public void refreshCurrentPages() {
	LinearLayout topLevel = pageContainer;
	final PageState newState = this.pageInfo;
	updatePageState(newState);
	// Refreshes the two pages on each side but not the current one. Each child is checked for null
	// and for being a PageView.
	if(newState.secondPrevIndex >=0) {
	    View virtualPage = topLevel.getChildAt(newState.secondPrevIndex);
	    if(virtualPage != null && virtualPage instanceof PageView) {
		((PageView) virtualPage).onRefresh();
	    }
	}
	
	if(newState.prevIndex >= 0) {
	    View prevPage = topLevel.getChildAt(newState.prevIndex);
	    if(prevPage != null && prevPage instanceof PageView) {
		((PageView) prevPage).onRefresh();
	    }
	}
	
	if(newState.nextIndex >= 0) {
	    View nextPage = topLevel.getChildAt(newState.nextIndex);
	    if(nextPage != null && nextPage instanceof PageView) {
		((PageView) nextPage).onRefresh();
	    }
	}
	
	if(newState.secondNextIndex >= 0) {
	    View virtualNextPage = topLevel.getChildAt(newState.secondNextIndex);
	    if(virtualNextPage != null && virtualNextPage instanceof PageView) {
		((PageView) virtualNextPage).onRefresh();
	    }
	}
    }
    
    public int getContentCount() {
        // Subtracts the head and tail views, never going below 0.
        return Math.max(0, pageContainer.getChildCount() - 2);
    }
    
    /**
     * Check if specified content is rendered in screen.
     * 
     * @param contentIdx 0-based index
     */
    public boolean isContentVisible(int contentIdx) {
        // Converts to a child index and relies on onLayout placing each child at its index times
        // the width.
        int childIdx = contentIdx + 1;
        if (childIdx >= 0 && childIdx < pageContainer.getChildCount()) {
            final int screenStart = getScrollX();
            final int screenEnd = screenStart + getWidth();
            final int contentStart = childIdx * getWidth();
            final int contentEnd = contentStart + getWidth();
            if ((contentEnd > screenStart && contentStart < screenEnd))
                return true;
        }
        return false;
    }
    
    public int getCurrentContentIndex() {
        // Returns -1 while the head view is at the left edge.
        return getScrollX() / getWidth() - 1;
    }
    
    public boolean isPageAligned() {
        return getScrollX() % getWidth() == 0;
    }
    
    public View getScrollingTarget() {
        if (!isAnimating())
            return null;
        else
            return getContentView(scrollAnimator.getFinalScrollX() / getWidth() - 1);
    }
    
    public View getContentView(int contentIdx) {
        if (contentIdx >= 0 && contentIdx < getContentCount()) {
            return pageContainer.getChildAt(contentIdx + 1);
        } else {
            return null;
        }
    }
    
    /**
     * Adjust current scrollX to nearest page boundary without changing current
     * page.
     */
    public void snapToPage() {
        int scrollX;
        if (isAnimating()) {
            scrollX = scrollAnimator.getFinalScrollX();
            scrollAnimator.stop();
        } else {
            scrollX = getScrollX();
        }
        final int pageWidth = getWidth();
        // Rounds down to a page boundary, then clamps between the first content page at one width
        // and the last at contentCount widths. Example: width 1080, scrollX 2500 gives 2160. With
        // no content the clamp gives 1080.
        scrollX = scrollX - scrollX % pageWidth;
        int minX = pageWidth;
        int maxX = pageWidth * getContentCount();
        scrollX = Math.max(minX, Math.min(maxX, scrollX));
        scrollTo(scrollX, 0);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called by super, not getChildAt, to get the single direct child of this
        // HorizontalScrollView.
        pageContainer = (LinearLayout) super.getChildAt(0);
    }
    
    /**
     * Set top padding of all valid child content views
     */
    public void setContentPadding(int paddingTop) {
        for (int i = 0, count = getContentCount(); i < count; i++) {
            View content = getContentView(i);
            // Sets only the top padding and zeroes the other three sides.
            if (content != null)
                content.setPadding(0, paddingTop, 0, 0);
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // Animation constants
    ///////////////////////////////////////////////////////////////////////////
    public static final int ANIM_ACCEL_DECEL = 1;
    public static final int ANIM_DECELERATE = 2;
    public static final int ANIM_OVERSHOOT = 3;
    
    /**
     * Base duration in milliseconds. Decelerating and default scrolls use 5/4 of it, 350 ms.
     */
    private static final int SCROLL_TIME = 280;
}
