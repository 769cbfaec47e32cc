/*
 * Cancel-button handler of the rename dialog. It only hides the soft keyboard for the edit field's
 * window, leaving the title and the database untouched.
 */
package com.peldarex.tabletios;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class RenameCancelListener implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		// "input_method" is the system service name for the input method manager.
		InputMethodManager imm = (InputMethodManager)owner.activity.getSystemService("input_method");
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private final EditText editText;
	final AppActionsMenu owner;

	RenameCancelListener(AppActionsMenu actionsMenu, EditText editText)
	{
		super();
		owner = actionsMenu;
		this.editText = editText;
	}
}
