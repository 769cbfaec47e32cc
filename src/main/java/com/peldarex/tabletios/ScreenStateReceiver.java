/*
 * Receiver whose only job is to call the controller's connectStatusBar. The orientation reported
 * by the workspace decides whether the call happens.
 */
package com.peldarex.tabletios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

class ScreenStateReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Reconnects the status bar on any broadcast unless in portrait.
		if(owner.workspace.getOrientation() != Configuration.ORIENTATION_PORTRAIT)
			owner.connectStatusBar();
	}

	final HomeScreenController owner;

	ScreenStateReceiver(HomeScreenController homeScreenController)
	{
		super();
		owner = homeScreenController;
	}
}
