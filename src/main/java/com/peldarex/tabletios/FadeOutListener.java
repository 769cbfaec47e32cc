package com.peldarex.tabletios;

import android.animation.Animator;

/**
 * A cancelled fade still finishes loading, because Animator calls onAnimationEnd after
 * onAnimationCancel.
 */
class FadeOutListener implements Animator.AnimatorListener {
	final PageLoader loader;
	private final boolean visibleAtStart;
	private final LauncherActivity activity;

	FadeOutListener(PageLoader parent, LauncherActivity activity,
			boolean visibleAtStart) {
		this.loader = parent;
		this.activity = activity;
		this.visibleAtStart = visibleAtStart;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		loader.finishLoading(activity, visibleAtStart);
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}

}
