/*
 * Builds each row of the app type dialog from the platform's dialog item layout, adding the type's
 * icon at the left of the label.
 */
package com.peldarex.tabletios;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldarex.tabletios.apptypes.AppTypeOption;

import java.util.List;

/**
 * The rows of the app type dialog: each type shows its icon beside its label.
 */
class AppTypeAdapter extends ArrayAdapter {
	final LauncherActivity activity;

	AppTypeAdapter(LauncherActivity launcherActivity, List options) {
		super(launcherActivity, android.R.layout.select_dialog_item, options);
		activity = launcherActivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		Drawable icon = ((AppTypeOption) getItem(position)).icon;
		// The icon is half an app icon and its gap a third of that: iconWidth 72 gives 36 pixels
		// and a 12-pixel gap.
		int size = activity.profile.iconWidth / 2;
		icon.setBounds(0, 0, size, size);
		view.setCompoundDrawables(icon, null, null, null);
		view.setCompoundDrawablePadding(size / 3);
		return view;
	}
}
