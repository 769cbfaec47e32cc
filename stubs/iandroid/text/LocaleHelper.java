// Stands in for iandroid.text.LocaleHelper of the maker's helper library (served nowhere).
package iandroid.text;

import java.util.Locale;

public final class LocaleHelper {
	private LocaleHelper() {
	}

	/**
	 * True when the locale is written in a script the bundled font lacks: it covers Latin, Greek
	 * and Cyrillic. The script is the locale's own when it names one, else that of the language's
	 * name in itself.
	 */
	public static boolean needsSystemFont(Locale locale) {
		String script = locale.getScript();
		if (script.length() > 0)
			return !(script.equals("Latn") || script.equals("Grek") || script.equals("Cyrl"));
		String name = locale.getDisplayLanguage(locale);
		for (int i = 0; i < name.length(); ) {
			int cp = name.codePointAt(i);
			i += Character.charCount(cp);
			if (!Character.isLetter(cp))
				continue;
			Character.UnicodeScript s = Character.UnicodeScript.of(cp);
			if (s != Character.UnicodeScript.LATIN && s != Character.UnicodeScript.GREEK
					&& s != Character.UnicodeScript.CYRILLIC)
				return true;
		}
		return false;
	}
}
