/*
 * Lays the menu items out in equal rows centred on the screen, forwards ticks, keys and pointer
 * events to each item, and draws each entry's text attribute over its item. The hovered row is
 * kept in the variable sys.menu.hover. Keys or a press move the hover. FIRE, or a release on a
 * row, shows the view whose id the entry's command attribute holds.
 */
package engine.ui.kit.core;

import engine.data.menu.MenuEntry;
import framework.app.core.base.View;
import framework.ui.widget.Element;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu: the menu's items in rows, each entry's text centred on its row. The hovered entry
 * is the variable sys.menu.hover.
 */
public final class MenuView implements View {

	private int width, height;
	private int top, rowHeight;

	private MenuItem item(final int index) {
		return (MenuItem) Resources.menuItems.elementAt(index);
	}

	private MenuEntry entry(final int index) {
		return (MenuEntry) Resources.menuEntries.elementAt(index);
	}

	public void open(final int key, final int type, final Element element, final boolean onFocus) {
		final int count = Resources.menuItems.size();
		this.rowHeight = Resources.getConfigInt("menu.row", 100);
		// Centres the rows: with height 320, 3 items and the default row height of 100, top is 10
		// and the rows start at 10, 110 and 210. This needs setBounds to have run first, as
		// showView does.
		this.top = (this.height - count * this.rowHeight) >> 1;
		for (int i = 0; i < count; i++) {
			this.item(i).setBounds(0, this.top + i * this.rowHeight, this.width, this.rowHeight);
			this.item(i).onShow();
		}
	}

	public void close() {
		for (int i = 0; i < Resources.menuItems.size(); i++) {
			this.item(i).onHide();
		}
	}

	public void setBounds(final int x, final int y, final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public void setActive(final boolean active) {
	}

	public void tick() {
		for (int i = 0; i < Resources.menuItems.size(); i++) {
			this.item(i).tick();
		}
	}

	public void paint(final Graphics g) {
		final Font font = Resources.getFont("$header");
		for (int i = 0; i < Resources.menuItems.size(); i++) {
			this.item(i).paint(g);
			final String text = Resources.getAttribute(this.entry(i), "text");
			if (text != null) {
				g.setFont(font);
				g.setColor(0xFFFFFF);
				// Vertically centred in the row: a 100 pixel row and a 20 pixel font put the
				// text's top 40 pixels below the row's top.
				g.drawString(text, this.width >> 1, this.top + i * this.rowHeight
						+ ((this.rowHeight - font.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private void hover(final int index) {
		// The item named by the old value loses focus before the new one gets it.
		this.item(Resources.getVarInt("sys.menu.hover")).onFocus(false);
		Resources.setVar("sys.menu.hover", "" + index);
		this.item(index).onFocus(true);
	}

	/** Shows the view that the entry's command names, if it has one. */
	private void run(final int index) {
		final String command = Resources.getAttribute(this.entry(index), "command");
		if (command != null) {
			Resources.showView(Integer.parseInt(command));
		}
	}

	public void keyPressed(final int key, final int action) {
		final int count = Resources.menuItems.size();
		if (action == Canvas.UP || action == Canvas.DOWN) {
			// Wraps around: with 3 items, UP from 0 gives (0 + 2) % 3 = 2, and DOWN from 2 gives
			// 0.
			this.hover((Resources.getVarInt("sys.menu.hover") + (action == Canvas.UP ? count - 1 : 1)) % count);
		}
		for (int i = 0; i < count; i++) {
			this.item(i).onKey(key, action);
		}
		if (action == Canvas.FIRE) {
			// The variable is read after the items have had the key.
			this.run(Resources.getVarInt("sys.menu.hover"));
		}
	}

	public void keyReleased(final int key, final int action) {
	}

	public void keyRepeated(final int key, final int action) {
	}

	/** The row under y, or -1. */
	private int rowAt(final int y) {
		// y above top is tested first, because integer division would round a small negative
		// offset to row 0.
		final int row = y < this.top ? -1 : (y - this.top) / this.rowHeight;
		return row < Resources.menuItems.size() ? row : -1;
	}

	public void pointerPressed(final int mx, final int my) {
		if (this.rowAt(my) >= 0) {
			this.hover(this.rowAt(my));
		}
		for (int i = 0; i < Resources.menuItems.size(); i++) {
			this.item(i).onPointerPressed(mx, my);
		}
	}

	public void pointerReleased(final int mx, final int my) {
		for (int i = 0; i < Resources.menuItems.size(); i++) {
			this.item(i).onPointerReleased(mx, my);
		}
		// The items see the release first; then a release on a row runs that row's entry, wherever
		// the press was.
		if (this.rowAt(my) >= 0) {
			this.run(this.rowAt(my));
		}
	}

	public void pointerDragged(final int mx, final int my) {
		for (int i = 0; i < Resources.menuItems.size(); i++) {
			this.item(i).onPointerDragged(mx, my);
		}
	}

	public void destroy() {
	}
}
