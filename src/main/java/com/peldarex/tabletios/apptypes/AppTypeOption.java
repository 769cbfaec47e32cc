/*
 * A value object for one app type choice; the drawable is loaded from iconRes when the object is
 * built.
 */
package com.peldarex.tabletios.apptypes;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of the app type list: its icon, its label (what a list adapter shows) and its type id.
 */
public class AppTypeOption {
	public final Drawable icon;
	public final String label;
	private final int type;

	public AppTypeOption(Context context, int iconRes, String label, Integer type) {
		this.icon = context.getResources().getDrawable(iconRes);
		this.label = label;
		// A null type throws NullPointerException on unboxing.
		this.type = type.intValue();
	}

	public int getTypeId() {
		return type;
	}

	@Override
	public String toString() {
		return label;
	}
}
