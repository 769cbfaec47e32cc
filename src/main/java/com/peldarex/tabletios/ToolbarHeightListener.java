/*
 * On every global layout pass, copies the frame's current height into profile.frameHeight so the
 * profile tracks the laid-out frame.
 */
package com.peldarex.tabletios;

import android.view.ViewTreeObserver;

class ToolbarHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final LauncherActivity activity;

	ToolbarHeightListener(LauncherActivity launcherActivity) {
		super();
		activity = launcherActivity;
	}

	@Override
	public void onGlobalLayout() {
		activity.profile.frameHeight = activity.frame.getHeight();
	}
}
