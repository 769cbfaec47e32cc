package com.peldarex.tabletios;

/**
 * Holds a text and its parts for the SettingsHolder it was created with.
 */
final class ShortcutLabel
{
	public String text;
	public String[] parts;

	ShortcutLabel(SettingsHolder settingsHolder)
	{
		super();
		owner = settingsHolder;
	}

	final SettingsHolder owner;
}
