/*
 * Handles a tap in the app type dialog by passing the item and the chosen type's id to the
 * controller.
 */
package com.peldarex.tabletios;

import android.content.DialogInterface;

import com.peldarex.tabletios.apptypes.AppTypeOption;
import com.peldarex.tabletios.items.AppItem;

import java.util.List;

/**
 * The chosen app type of the type dialog goes to the item.
 */
class AppTypeSelectListener implements DialogInterface.OnClickListener {
	final LauncherActivity activity;
	private final List options;
	private final AppItem item;

	AppTypeSelectListener(LauncherActivity launcherActivity, List options, AppItem item) {
		activity = launcherActivity;
		this.options = options;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row's position, used as an index into options.
		activity.controller.assignAppType(item, ((AppTypeOption) options.get(which)).getTypeId());
	}
}
