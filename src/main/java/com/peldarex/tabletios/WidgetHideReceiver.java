package com.peldarex.tabletios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class WidgetHideReceiver extends BroadcastReceiver {
	final LauncherActivity activity;

	WidgetHideReceiver(LauncherActivity launcherActivity) {
		super();
		activity = launcherActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// skipTransition is set even while paused. The container is hidden only when not paused.
		activity.skipTransition = true;
		if (!activity.paused) {
			activity.springboardContainer.setVisibility(View.INVISIBLE);
		}
	}
}
