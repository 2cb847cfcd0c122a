/*
 * A menu item that lets the player cycle through four images of one group, named by the entry's
 * "group" attribute, and publishes the choice as a 1-based string in the variable "input.<group>".
 * Keys and taps only act while the shared "sys.menu.hover" variable equals the id captured at
 * init, and the arrows are only painted then. tick() makes the arrows bob sideways. Pointer
 * handling works in three steps: a press inside the bounds is recorded, a large vertical drag
 * cancels it, and a release on the left or right half steps the option back or forward through
 * onKey.
 */
package menu;

import engine.data.menu.MenuEntry;
import engine.ui.kit.core.MenuItem;
import engine.ui.kit.core.Resources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GroupSelector implements MenuItem {

	public final void init(int p_index, int p_viewId, MenuEntry p_entry, boolean p_hovered) {
		// Captured once here and compared later with "sys.menu.hover", so it must be read while
		// "sys.list.init" holds this item's value.
		m_hoverId = Resources.getVarInt("sys.list.init");
		m_group = Resources.getAttribute(p_entry, "group");
		m_optionImages = new Image[4];
		m_optionImages[0] = Resources.loadImage("/" + m_group + "_1.png");
		m_optionImages[1] = Resources.loadImage("/" + m_group + "_2.png");
		m_optionImages[2] = Resources.loadImage("/" + m_group + "_3.png");
		m_optionImages[3] = Resources.loadImage("/" + m_group + "_4.png");

		m_bgImage = Resources.loadImage("/menu_" + m_group + ".png");
		m_bottomImage = Resources.loadImage("/menu_bottom.png");
		m_leftImage = Resources.loadImage("/select_left.png");
		m_rightImage = Resources.loadImage("/select_right.png");

		m_selectedOption = 0;

		// The published value is the option index plus one, so option 0 is written as "1" and
		// option 3 as "4".
		Resources.setVar("input." + m_group, "" + (m_selectedOption + 1));
	}

	public final void setBounds(int x, int y, int width, int height) {
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
	}

	public final void translate(int dx, int dy) {
		m_x += dx;
		m_y += dy;
	}

	public final void paint(Graphics g) {
		g.drawImage(m_bgImage, m_x, m_y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(m_bottomImage, m_x, m_y + m_bgImage.getHeight(), Graphics.TOP | Graphics.LEFT);

		// The option image is centred on the item's width, just under the background.
		g.drawImage(m_optionImages[m_selectedOption], m_x + (m_width >> 1), m_y
				+ m_bgImage.getHeight(), Graphics.TOP | Graphics.HCENTER);

		final int curImageWidth  = m_optionImages[m_selectedOption].getWidth();

		// The arrows sit on the same line as the option image, just below the background.
		if( Resources.getVarInt("sys.menu.hover") == m_hoverId) {
			int arrowY = m_y + m_bgImage.getHeight();
			// The arrows sit 4 pixels outside the current image's edges. The left arrow is
			// anchored at its right edge, so that edge lands on that spot.
			int arrowLeftX  = m_x + (m_width >> 1) - (curImageWidth >> 1) - 4;
			int arrowRightX = m_x + (m_width >> 1) + (curImageWidth >> 1) + 4;
			// The offset is added on opposite sides, so as tick() changes it the two arrows move
			// apart and back together.
			g.drawImage(m_leftImage,  arrowLeftX - m_arrowOffset,  arrowY, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(m_rightImage, arrowRightX + m_arrowOffset, arrowY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void onKey(int keyCode, int action) {
		final boolean hovered = (Resources.getVarInt("sys.menu.hover") == m_hoverId);
		if(hovered) {
			// The second parameter is compared with Canvas game actions: RIGHT or FIRE
			// steps forward, LEFT steps back. Both wrap around the four options.
			if(action == Canvas.RIGHT || action == Canvas.FIRE) {
				m_selectedOption++;
				// Wrapping uses the array length, so after option 3 comes option 0.
				if(m_selectedOption >= m_optionImages.length) {
					m_selectedOption = 0;
				}
				Resources.setVar("input." + m_group, "" + (m_selectedOption + 1));
			}

			if (action == Canvas.LEFT) {
				m_selectedOption--;
				if(m_selectedOption < 0) {
					m_selectedOption = m_optionImages.length - 1;
				}
				Resources.setVar("input." + m_group, "" + (m_selectedOption + 1));
			}
		}
	}

	public final void onPointerHeld(int x, int y) {
	}

	public final void onShow() {
	}

	public final void onHide() {
	}

	public final void onFocus(boolean focused) {
	}

	/**
	 * The offset swings back and forth. From the default of 0 with the direction false, the first
	 * tick gives -1 and flips the direction. It then climbs to 4, where the test above 3 flips it
	 * again, and falls back to 0, so it settles in the range 0 to 4.
	 */
	public final void tick() {
		if (m_arrowDirection) {
			m_arrowOffset++;
			if (m_arrowOffset > 3) {
				m_arrowDirection = false;
			}
		} else {
			m_arrowOffset--;
			if (m_arrowOffset <= 0) {
				m_arrowDirection = true;
			}
		}
	}

	public final void onPointerDragged(int x, int y) {
		// -1 in both coordinates means the last press fell outside the item, so drags that follow
		// it are ignored.
		if (m_pressedX == -1 && m_pressedY == -1) {
			return;
		}
		if(!m_validDrag) {
			int diff = (y - m_pressedY);
			if(diff < 0) { diff = -diff; }
			// Only vertical movement counts: more than 22 pixels up or down marks the gesture as a
			// drag, and the release is then ignored.
			if(diff > 22) {
				m_validDrag = true;
			}
		}
	}

	public final void onPointerPressed(int x, int y) {
		m_pressedX = -1;
		m_pressedY = -1;
		m_validDrag = false;
		// The bounds checks are strict, so a press exactly on an edge is not recorded.
		if (x > m_x && x < (m_x + m_width)) {
			if (y > m_y && y < (m_y + m_height)) {
				m_pressedX = x;
				m_pressedY = y;
			}
		}
	}

	public final void onPointerReleased(int x, int y) {
		// Horizontally, the accepted area is widened by the touch margin on both sides, while
		// vertically the release must stay within the item's own height.
		if (m_validDrag || y < m_y || y > (m_y + m_height) || x < (m_x - Resources.touchMargin())
				|| x > (m_x + m_width + Resources.touchMargin())) {
			return;
		}
        // A tap on the left half steps back, on the right half forward.
        if(x < m_x + (m_width>>1)) {
        Resources.touchFeedback();
         // Passes the Canvas action that onKey checks, so a tap follows the same wrap and publish
         // path as a key and does nothing unless the item is hovered.
         this.onKey(Canvas.KEY_NUM4, Canvas.LEFT);
        } else {
        Resources.touchFeedback();
         this.onKey(Canvas.KEY_NUM6, Canvas.RIGHT);
        }
	}

	private int		m_x, m_y, m_width, m_height;
	private int		m_selectedOption;
	private String m_group;
	private int		m_hoverId;

	private Image	  m_optionImages[];
	private Image	  m_bgImage;
	private Image	  m_bottomImage;
	private Image	  m_leftImage;
	private Image	  m_rightImage;

	private int		m_arrowOffset;
	private boolean	m_arrowDirection;

	private boolean m_validDrag = false;
    private int m_pressedX;
    private int m_pressedY;
}
