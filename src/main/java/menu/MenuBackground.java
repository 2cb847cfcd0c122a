/*
 * A menu item that paints a fixed background image at its position. While the shared
 * "sys.menu.hover" variable matches the id captured at init, it also paints a highlight image over
 * the background on blink-on frames only, so the highlight flashes. The item has no input handling
 * and no animation of its own.
 */
package menu;

import engine.data.menu.MenuEntry;
import engine.ui.kit.core.MenuItem;
import engine.ui.kit.core.Resources;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuBackground implements MenuItem
{
	public final void init( int p_index, int p_viewId, MenuEntry p_entry, boolean p_hovered) {
		// The id is read from "sys.list.init" when the item is created and later compared with
		// "sys.menu.hover" in paint.
		m_hoverId = Resources.getVarInt("sys.list.init");

		m_bgImage    = Resources.loadImage("/menu_bg.png");
		m_bgOnImage = Resources.loadImage("/menu_bg_on.png");
	}

	public final void setBounds(int x, int y, int w, int h) {
		// Only the position is kept; width and height are ignored because the images set the size
		// drawn.
		m_x = x; m_y = y;
	}

	public final void translate(int dx, int dy) {
		m_x += dx;
		m_y += dy;
	}

	public final void paint( Graphics g ) {
		g.drawImage(m_bgImage, m_x, m_y, Graphics.TOP | Graphics.LEFT);

		final boolean menuHover = (Resources.getVarInt("sys.menu.hover") == m_hoverId);
		if(menuHover && Resources.isBlinkOn()) {
			g.drawImage(m_bgOnImage, m_x, m_y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void onKey(int keyCode, int action) {
	}

	public final void onPointerHeld(int x, int y) {
	}

	public final void onShow() {
	}

	public final void onHide() {
	}

	public final void onFocus(boolean focused) {
	}

	public final void tick() {
	}

	public final void onPointerDragged(int x, int y) {
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onPointerReleased(int x, int y) {
	}

	private int			m_x, m_y;
	private Image	m_bgImage;
	private Image	m_bgOnImage;
	private int			m_hoverId;
}
