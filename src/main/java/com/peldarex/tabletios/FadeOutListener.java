/*
 * Listens to the logo fade started by PageLoader.fadeOutAndFinish. Only the end callback acts: it
 * calls finishLoading with the folder-open state captured before the fade. Animator calls the end
 * callback after a cancel as well.
 */
package com.peldarex.tabletios;

import android.animation.Animator;

class FadeOutListener implements Animator.AnimatorListener {
	final PageLoader loader;
	private final boolean visibleAtStart;
	private final LauncherActivity activity;

	FadeOutListener(PageLoader loader, LauncherActivity activity,
			boolean visibleAtStart) {
		this.loader = loader;
		this.activity = activity;
		this.visibleAtStart = visibleAtStart;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		loader.finishLoading(activity, visibleAtStart);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
