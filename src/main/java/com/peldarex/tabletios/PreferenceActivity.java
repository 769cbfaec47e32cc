/*
 * Shows the settings screen built from R.xml.preferences. The static applyLocale applies the
 * chosen language to a context.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.iophpe.launchios.R;

import java.util.Locale;

/**
 * The settings screen. Every preference writes the default shared preferences that AppPreferences
 * reads; fontColor re-themes at once through HomeScreenController's FontColorListener, the others
 * apply on the next start.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.preferences);
	}

	/**
	 * Makes the locale chosen in the settings the default one and that of the context's
	 * resources. An unset or empty choice keeps the system's locale.
	 */
	static void applyLocale(Context context) {
		String tag = new AppPreferences(context).getLocale();
		if (tag == null || tag.length() == 0)
			return;
		// forLanguageTag reads the setting as a BCP 47 tag such as "de" or "pt-BR".
		Locale locale = Locale.forLanguageTag(tag);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		// The configuration is copied so the resources' current one is not changed in place before
		// updateConfiguration.
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		// Only this context's resources get the locale; Locale.setDefault above covers code that
		// formats with the default locale.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
