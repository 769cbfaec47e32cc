package com.peldarex.tabletios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Reconnects the status bar on any broadcast unless getOrientation returns 1.
		int enabledState = owner.workspace.getOrientation();
		if(enabledState != 1)
			owner.connectStatusBar();
	}

	final HomeScreenController owner;

	ScreenStateReceiver(HomeScreenController homeScreenController)
	{
		super();
		owner = homeScreenController;
	}
}
