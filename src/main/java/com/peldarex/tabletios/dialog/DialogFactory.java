/*
 * Creates AlertDialog builders bound to a context and a theme.
 */
package com.peldarex.tabletios.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class DialogFactory {
	/**
	 * theme is one of AlertDialog's THEME_ numbers; the builder resolves
	 * it to the framework's matching alert dialog theme.
	 */
	public static AlertDialog.Builder createBuilder(Context context, int theme) {
		return new AlertDialog.Builder(context, theme);
	}
}
