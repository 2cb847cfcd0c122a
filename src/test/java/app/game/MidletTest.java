package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.ui.kit.core.MenuView;
import engine.ui.kit.core.Resources;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class MidletTest {

	/** Starts the game once per test run, as a person does, and returns its canvas. */
	static synchronized Canvas start() {
		if (MIDletBridge.getCurrentMIDlet() == null) {
			Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "360", "640",
					"--appclassloader", "system", "app.game.GameMidlet"});
		}
		return (Canvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	@Test
	public void startsOnTheMainMenu() {
		Canvas canvas = start();
		System.out.println(canvas.getWidth() + "x" + canvas.getHeight() + " " + Resources.currentView());
		assertTrue(Resources.currentView() instanceof MenuView);
		assertEquals(2, Resources.menuItems.size());
	}
}
