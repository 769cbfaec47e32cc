/*
 * Broadcast receiver that clears the controller's wallpaperComponent and then calls
 * updateWallpaper, whatever the intent's action.
 */
package com.peldarex.tabletios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		owner.wallpaperComponent = null;
		owner.updateWallpaper();
	}

	final HomeScreenController owner;

	ReloadReceiver(HomeScreenController homeScreenController)
	{
		super();
		owner = homeScreenController;
	}
}
