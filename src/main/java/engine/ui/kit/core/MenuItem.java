/*
 * Lets MenuView drive one menu item: layout, painting, ticks, showing and hiding, focus, keys and
 * pointer events.
 */
package engine.ui.kit.core;

import engine.data.menu.MenuEntry;
import javax.microedition.lcdui.Graphics;

/**
 * One item of the main menu, made from its entry.
 */
public interface MenuItem {

	/**
	 * Resources.addEntry calls this once, with the item's position, the view.main variable and
	 * whether the item is hovered.
	 */
	void init(int index, int viewId, MenuEntry entry, boolean hovered);

	void setBounds(int x, int y, int width, int height);

	void translate(int dx, int dy);

	void paint(Graphics g);

	void onKey(int keyCode, int action);

	void onPointerHeld(int x, int y);

	void onShow();

	void onHide();

	void onFocus(boolean focused);

	void tick();

	void onPointerDragged(int x, int y);

	void onPointerPressed(int x, int y);

	void onPointerReleased(int x, int y);
}
