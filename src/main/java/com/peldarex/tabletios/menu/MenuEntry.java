/*
 * Pairs an id with a label and implements CharSequence by delegating every call to the label, so
 * the entry can stand where text is expected while still carrying its id.
 */
package com.peldarex.tabletios.menu;

/**
 * An entry of the item menu: the id its click listener switches on, and the label the dialog
 * shows (the entry is the label's CharSequence).
 */
public class MenuEntry implements CharSequence {
	/**
	 * Boxed id; getId returns it as given, null included.
	 */
	private final Integer id;
	private final String label;

	public MenuEntry(Integer id, String label) {
		this.id = id;
		this.label = label;
	}

	public Integer getId() {
		return id;
	}

	@Override
	public int length() {
		return label.length();
	}

	@Override
	public char charAt(int index) {
		return label.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return label.subSequence(start, end);
	}

	@Override
	public String toString() {
		return label;
	}
}
