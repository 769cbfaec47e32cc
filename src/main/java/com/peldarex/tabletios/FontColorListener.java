/*
 * Reapplies the controller's automatic theme when the fontColor preference changes. Changes to any
 * other key are ignored.
 */
package com.peldarex.tabletios;

import android.content.SharedPreferences;

class FontColorListener
	implements SharedPreferences.OnSharedPreferenceChangeListener
{

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if(key.equals("fontColor"))
			owner.applyAutoTheme();
	}

	final HomeScreenController owner;

	FontColorListener(HomeScreenController controller)
	{
		super();
		owner = controller;
	}
}
