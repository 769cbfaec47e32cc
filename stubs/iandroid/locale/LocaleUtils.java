// Stands in for iandroid.locale.LocaleUtils of the maker's helper library (served nowhere).
package iandroid.locale;

import iandroid.text.LocaleHelper;

import java.util.Locale;

public final class LocaleUtils {
	private LocaleUtils() {
	}

	/** True when the bundled font can draw the locale's text. */
	public static boolean supportsCustomFont(Locale locale) {
		return !LocaleHelper.needsSystemFont(locale);
	}
}
