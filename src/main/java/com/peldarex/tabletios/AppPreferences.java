/*
 * Reads launcher settings from the default shared preferences, each getter supplying its own
 * default when the key is absent, and writes the locale through a shared editor. Edits must call
 * beginEdit, then setLocale, then commitEdit; setLocale before beginEdit meets a null editor.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences
{
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private static AppPreferences instance;

	public AppPreferences(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public boolean isStretchEnabled() {
		return this.preferences.getBoolean("enableStretch", true);
	}

	/**
	 * Returns null rather than a default when the key was never stored, so callers can tell an
	 * unset layout from an explicit choice.
	 */
	public Boolean getTabletLayout() {
		if (!this.preferences.contains("tabletLayout")) {
			return null;
		}
		return this.preferences.getBoolean("tabletLayout", true);
	}
	
	public boolean isShortcutAllowed() {
		return this.preferences.getBoolean("allowShortcut", true);
	}
	
	public boolean isFiveRows() {
		return this.preferences.getBoolean("5rows", false);
	}

	/**
	 * Five rows when the "5rows" flag is set, otherwise four.
	 */
	public int getGridRows() {
		return isFiveRows() ? 5 : 4;
	}

	/**
	 * The tablet layout has five columns, the other one four.
	 */
	public int getGridColumns() {
		// An unset layout (null) counts as not tablet, giving four columns.
		return Boolean.TRUE.equals(getTabletLayout()) ? 5 : 4;
	}

	public boolean isAnimationOnResume() {
		return this.preferences.getBoolean("animationOnResume", true);
	}
	
	public String getLocale() {
		return this.preferences.getString("locale", null);
	}
	
	public AppPreferences beginEdit() {
		this.editor = this.preferences.edit();
		return this;
	}
	
	public AppPreferences setLocale(String locale) {
		this.editor.putString("locale", locale);
		return this;
	}
	
	/**
	 * commit writes synchronously; the editor is dropped afterwards, so a further edit needs
	 * beginEdit again.
	 */
	public AppPreferences commitEdit() {
		this.editor.commit();
		this.editor = null;
		return this;
	}
	
	/**
	 * Only the first call's context is used; later calls return the existing instance whatever
	 * context they pass.
	 */
	public static AppPreferences getInstance(Context context) {
		if (AppPreferences.instance == null) {
			// lazy instantiation of the single instance, checked again under the lock
			synchronized (AppPreferences.class) {
				if (AppPreferences.instance == null) {
					AppPreferences.instance = new AppPreferences(context);
				}
			}
		}
		return AppPreferences.instance;
	}

	public boolean isLowQualityAnimation() {
		return this.preferences.getBoolean("lowQualityAnimation", false);
	}

	/**
	 * Has no key of its own: it is the inverse of lowQualityAnimation.
	 */
	public boolean isTransitionAnimationEnabled() {
		return !isLowQualityAnimation();
	}

	/**
	 * Whether the icon of a clock app without a custom icon is hidden.
	 */
	public boolean isHidingEnabled() {
		return this.preferences.getBoolean("enableHiding", false);
	}
	
	public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		this.preferences.registerOnSharedPreferenceChangeListener(listener);
	}
	
	public String getFontColor() {
		return this.preferences.getString("fontColor", "auto");
	}
}
