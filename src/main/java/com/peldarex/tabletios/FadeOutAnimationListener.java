package com.peldarex.tabletios;

import android.view.animation.Animation;

/**
 * The view animation form of FadeOutListener: loading finishes when the logo has faded. The end is
 * posted, because finishing removes the logo view, which may not happen while it is being drawn.
 */
class FadeOutAnimationListener implements Animation.AnimationListener, Runnable {
	final PageLoader loader;
	private final LauncherActivity activity;
	private final boolean visibleAtStart;

	FadeOutAnimationListener(PageLoader loader, LauncherActivity activity,
			boolean visibleAtStart) {
		this.loader = loader;
		this.activity = activity;
		this.visibleAtStart = visibleAtStart;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.handler.post(this);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void run() {
		loader.finishLoading(activity, visibleAtStart);
	}
}
