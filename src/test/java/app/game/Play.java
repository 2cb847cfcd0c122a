package app.game;

import board.TextStyle;
import engine.ui.kit.core.Resources;
import framework.app.core.base.View;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in the emulator, once per test run, and plays it as a person does. */
final class Play {

	static GameMidlet      midlet;
	static GameMidlet.Screen canvas;
	static GameScreen      game;
	/** The view current just after the start, and the menu's size then. */
	static View            firstView;
	static int             firstMenuSize;

	static synchronized void start() throws InterruptedException {
		if (midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "360", "640",
					"--appclassloader", "system", "app.game.GameMidlet"});
			while (MIDletBridge.getCurrentMIDlet() == null
					|| Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null) {
				Thread.sleep(20);
			}
			midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
			canvas = (GameMidlet.Screen) Display.getDisplay(midlet).getCurrent();
			synchronized (canvas) {
				firstView = Resources.currentView();
				firstMenuSize = Resources.menuItems.size();
			}
			game = midlet.game;
		}
	}

	/** A new game on the board, as after a game over, with no run on it and one swap: 50 to 58. */
	static void newGame() throws InterruptedException {
		start();
		synchronized (canvas) {
			Resources.setVar("game.resume", "");
			game.level = 0;
			game.nextLevel();
			game.setScore(0);
			game.start();
			Resources.showView(1);
			layout(new int[] {56, 2, 57, 2});
		}
	}

	/**
	 * Lays the cubes out with no run and no swap that makes one, then sets the given (index,
	 * type) pairs. Row 7 reads 3 4 5 0 1 2 3 4, and cube 50 above 58 is of type 2.
	 */
	static void layout(final int[] types) {
		for (int i = 0; i < game.getCellCount(); i++) {
			cube(i).setType((i % 8 + 3 * (i / 8)) % 6);
		}
		for (int i = 0; i < types.length; i += 2) {
			cube(types[i]).setType(types[i + 1]);
		}
	}

	static void show(final int view) {
		synchronized (canvas) {
			Resources.showView(view);
		}
	}

	static CubeActor cube(final int index) {
		return (CubeActor) game.getCell(index);
	}

	static int[] types() {
		final int[] types = new int[game.getCellCount()];
		for (int i = 0; i < types.length; i++) {
			types[i] = cube(i).getType();
		}
		return types;
	}

	static void key(final int action) {
		canvas.keyPressed(canvas.getKeyCode(action));
	}

	static void tap(final int x, final int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	static void tapCube(final int index) {
		tap(TextStyle.cellX(index) + 10, TextStyle.cellY(index) + 10);
	}

	/** Waits, ten seconds at most, until the condition holds, and checks it under the lock. */
	static void await(final BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 10000;
		while (true) {
			synchronized (canvas) {
				if (condition.getAsBoolean()) {
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}

	static void waitIdle() throws InterruptedException {
		await(() -> !game.isBusy());
	}

	static boolean falling() {
		for (int i = 0; i < game.getCellCount(); i++) {
			if (cube(i).isFalling()) {
				return true;
			}
		}
		return false;
	}

	/** Once fresh cubes drop in, lays the board out again and waits until they have landed. */
	static void settle(final int[] types) throws InterruptedException {
		await(() -> {
			final boolean dropping = falling();
			if (dropping) {
				layout(types);
			}
			return dropping;
		});
		await(() -> !falling());
	}

	/** The colour at a point of the current view, painted with the blink phase given. */
	static int pixel(final int x, final int y, final boolean blink) {
		final Image image = Image.createImage(360, 640);
		final int[] rgb = new int[1];
		synchronized (canvas) {
			Resources.blinkOn = blink;
			Resources.currentView().paint(image.getGraphics());
		}
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
