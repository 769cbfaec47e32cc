package com.peldarex.tabletios;

/**
 * Holds a text and its parts for the DeviceProfile it was created with.
 */
final class ShortcutLabel
{
	public String text;
	public String[] parts;

	ShortcutLabel(DeviceProfile settingsHolder)
	{
		super();
		owner = settingsHolder;
	}

	final DeviceProfile owner;
}
