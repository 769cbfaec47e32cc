package com.peldarex.tabletios;

class ScrollToPageRunnable implements Runnable {
	final LauncherActivity activity;

	private final int page;

	ScrollToPageRunnable(LauncherActivity launcherActivity, int i) {
		super();
		activity = launcherActivity;
		page = i;
	}

	// Waits until the frame reflects the new orientation, then relayouts and scrolls.
	@Override
	public void run() {
		boolean framePortrait = activity.frame.getHeight() > activity.frame
				.getWidth();
		// Reposted until the frame's shape agrees with profile.portrait. A square frame counts as
		// landscape.
		if (activity.profile.portrait != framePortrait) {
			activity.handler.post(this);
		} else {
			if (activity.screenState == 5)
				activity.closeFolder(true, null);
			// The profile, pages and the icon loader are refreshed before scrolling.
			activity.profile.recompute();
			activity.relayoutPages(true);
			activity.controller.getIconLoader().refresh();
			activity.scrollContainer.requestRelayout();
			// Example: page 2 with pageWidth 800 scrolls to x 1600.
			activity.scrollContainer.scrollTo(page
					* activity.pageWidth, 0);
			activity.scrollContainer.post(new PostScrollTask(this, page));
		}
	}
}
