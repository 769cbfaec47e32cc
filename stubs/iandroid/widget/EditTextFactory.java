// Stands in for iandroid.widget.EditTextFactory of the maker's helper library (served nowhere).
package iandroid.widget;

import android.content.Context;
import android.widget.EditText;

public final class EditTextFactory {
	private EditTextFactory() {
	}

	public static EditText create(Context context) {
		return new EditText(context);
	}
}
