package framework.app.core.base;

import framework.ui.widget.Element;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen view. Key methods take the key code and its game action.
 */
public interface View {

	void open(int key, int type, Element element, boolean onFocus);

	void close();

	void setBounds(int x, int y, int width, int height);

	void setActive(boolean active);

	void tick();

	void paint(Graphics g);

	void keyPressed(int key, int action);

	void keyReleased(int key, int action);

	void keyRepeated(int key, int action);

	void pointerPressed(int mx, int my);

	void pointerReleased(int mx, int my);

	void pointerDragged(int mx, int my);

	void destroy();
}
