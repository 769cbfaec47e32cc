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
	public void requestSnapshot(int iX, int iY, int iWidth, int iHeight, float fScale,
			SnapshotCallback snapshot) {
		// Posted at the front of the queue so the snapshot runs before other pending UI work.
		// Arguments go to SnapshotTask as width, scale, height, x, y.
		activity.handler.postAtFrontOfQueue(new SnapshotTask(this, iWidth,
				fScale, iHeight, iX, iY, snapshot));
	}
}
