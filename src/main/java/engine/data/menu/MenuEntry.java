package engine.data.menu;

import java.util.Hashtable;

/**
 * One entry line of the menu: the class of its item and its attributes.
 */
public final class MenuEntry {

	public final String className;
	public final Hashtable attributes = new Hashtable();

	public MenuEntry(final String className) {
		this.className = className;
	}
}
