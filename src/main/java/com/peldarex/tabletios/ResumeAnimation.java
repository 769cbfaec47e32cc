/*
 * Plays R.anim.app_enter on the springboard. Once the animation ends or finish is called, it
 * clears the animation and calls restoreHome. start must come first, since run does nothing while
 * no animation is held. The end event and finish(true) both lead to run.
 */
package com.peldarex.tabletios;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.iophpe.launchios.R;

/**
 * The springboard zooming back in when the launcher returns from an app (screenState 2).
 */
class ResumeAnimation implements Animation.AnimationListener, Runnable {
	final LauncherActivity activity;
	private Animation animation;

	ResumeAnimation(LauncherActivity launcherActivity) {
		activity = launcherActivity;
	}

	void start() {
		activity.screenState = 2;
		animation = AnimationUtils.loadAnimation(activity, R.anim.app_enter);
		animation.setAnimationListener(this);
		activity.springboardContainer.setVisibility(View.VISIBLE);
		activity.springboardContainer.startAnimation(animation);
	}

	/**
	 * Ends the animation in its final state: at once when immediate, otherwise posted, since the
	 * end may be reported while the springboard is drawn.
	 */
	void finish(boolean immediate) {
		if (immediate)
			run();
		else
			activity.handler.post(this);
	}

	@Override
	public void run() {
		// Makes run idempotent: after finish(true), a run posted by the end event returns here, so
		// restoreHome runs once.
		if (animation == null)
			return;
		// Detaching the listener stops a late end event from posting run again.
		animation.setAnimationListener(null);
		animation = null;
		activity.springboardContainer.clearAnimation();
		activity.restoreHome();
	}

	@Override
	public void onAnimationEnd(Animation a) {
		finish(false);
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
	}
}
