/*
 * Answers snapshot requests by posting a SnapshotTask at the front of the activity's handler
 * queue, so the drawing runs on that handler's thread ahead of the messages already queued.
 */
package com.peldarex.tabletios;

import iandroid.statusbar.SnapshotCallback;
import iandroid.statusbar.SnapshotService;

class DrawSnapshotRequester extends SnapshotService {
	final LauncherActivity activity;

	DrawSnapshotRequester(LauncherActivity launcherActivity) {
		super();
		activity = launcherActivity;
	}

	@Override
	public void requestSnapshot(int x, int y, int width, int height, float scale,
			SnapshotCallback callback) {
		// The arguments follow SnapshotTask's constructor order (width, scale, height, x, y), not
		// this method's order.
		activity.handler.postAtFrontOfQueue(new SnapshotTask(this, width,
				scale, height, x, y, callback));
	}
}
