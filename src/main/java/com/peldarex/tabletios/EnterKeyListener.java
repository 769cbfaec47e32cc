package com.peldarex.tabletios;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
	final LauncherActivity activity;

	EnterKeyListener(LauncherActivity launcherActivity) {
		super();
		activity = launcherActivity;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Enter commits the folder title, moves focus back to the frame and consumes the key.
		// Other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			activity.controller.renameItem(activity.folderController.getFolder(), activity.getEditedTitle());
			activity.folderTitle.clearFocus();
			activity.frame.requestFocus();
			return true;
		} else {
			return false;
		}
	}
}
