/*
 * Loads two typefaces from assets on first use and keeps them behind soft references, so the
 * system can reclaim either one and the next getter call builds it again. When LocaleHelper
 * reports that the default locale needs the system font, the getters cache Typeface.DEFAULT in
 * place of the asset.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.graphics.Typeface;

import iandroid.text.LocaleHelper;

import java.lang.ref.SoftReference;
import java.util.Locale;

public class FontCache {
	private Context appContext;
	private SoftReference hnulFontRef;
	private SoftReference hnFontRef;

	public FontCache(Context context) {
		// The application context is kept so that the cache does not hold on to an activity.
		appContext = context.getApplicationContext();
	}

	public Typeface getHnulFont() {
		Typeface font = hnulFontRef == null ? null : (Typeface) hnulFontRef
				.get();
		if (font == null) {
			if (LocaleHelper.needsSystemFont(Locale.getDefault())) {
				font = Typeface.DEFAULT;
			} else {
				font = Typeface.createFromAsset(appContext.getAssets(),
						"hnul.ttf");
			}
			hnulFontRef = new SoftReference(font);
		}

		return font;
	}

	public Typeface getHnFont() {
		Typeface font = hnFontRef == null ? null : (Typeface) hnFontRef.get();

		if (font == null) {
			if (LocaleHelper.needsSystemFont(Locale.getDefault())) {
				font = Typeface.DEFAULT;
			} else {
				font = Typeface.createFromAsset(appContext.getAssets(),
						"hn.ttf");
			}
			hnFontRef = new SoftReference(font);
		}

		return font;
	}

	public Typeface getBoldFont() {
		return Typeface.DEFAULT_BOLD;
	}

	/** Drops both typefaces; they load again on next use. */
	public void clearCache() {
		hnulFontRef = null;
		hnFontRef = null;
	}
}
