/*
 * Keeps the controller in step with the bound status bar service. On connect it pulls badge counts
 * into the items, registers and attaches this launcher, and switches to fullscreen with a top
 * margin for the bar. On disconnect it drops the binder, restores the activity's own status bar
 * offset, leaves fullscreen and zeroes remote badges.
 */
package com.peldarex.tabletios;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import iandroid.service.StatusBarServiceStub;

import java.util.Map;

class HostServiceConnection implements ServiceConnection
{

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		owner.remoteStatusBar = null;
		owner.layoutConfig.statusBarTop = owner.activity.getStatusBarTop();
		owner.activity.setFullscreen(false);
		owner.forEachItem(true, new DisconnectFilter(this));
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		owner.remoteStatusBar = StatusBarServiceStub.asInterface(binder);
		try
		{
			Map badgeCounts = owner.remoteStatusBar.getBadgeCounts();
			owner.forEachItem(true, new ReconnectFilter(this, badgeCounts));
			String packageName = owner.appContext.getPackageName();
			String activityName = owner.workspace.getActivity().getClass().getName();
			owner.remoteStatusBar.registerLauncher(packageName, activityName);
			owner.remoteStatusBar.attachLauncher(packageName, activityName, 0L, owner.themeMode, owner.activity.getStatusListener());
			// On a first run, no status bar panel is requested.
			if(!owner.workspace.isFirstRun())
				owner.requestStatusBarPanel();
			owner.activity.setTopMargin(owner.activity.getStatusBarHeight());
			owner.activity.setFullscreen(true);
		}
		catch(RemoteException exception)
		{
			exception.printStackTrace();
		}
	}

	final HomeScreenController owner;

	HostServiceConnection(HomeScreenController controller)
	{
		super();
		owner = controller;
	}
}
