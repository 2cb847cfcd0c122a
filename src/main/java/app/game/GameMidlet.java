/*
 * Runs the game as a MIDlet: the first start loads the saved variables, registers the menu, game
 * and level info views under ids 0, 1 and 2, and shows a full-screen canvas. A loop thread ticks
 * the current view and requests a repaint about every 40 ms, while the canvas forwards keys,
 * pointer events and painting to Resources.currentView(). Ticks, painting and input all lock the
 * same canvas object, so they never interleave. Pausing stops the loop and saves the variables,
 * and a later start runs a new loop.
 */
package app.game;

import engine.ui.kit.core.MenuView;
import engine.ui.kit.core.Resources;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The start: a full-screen canvas that hands keys, pointer events, ticks and painting to the
 * current view, one at a time, and draws the soft key labels.
 */
public final class GameMidlet extends MIDlet implements Runnable {

	private Screen     screen;
	GameScreen game;
	/**
	 * The thread that owns the loop; run keeps going only while this still names it, so clearing
	 * it or starting a new thread ends the old loop.
	 */
	private volatile Thread loop;
	private int        ticks;

	protected void startApp() {
		// Only the first start builds the views; a start after a pause just reactivates the
		// current view.
		if (this.screen == null) {
			this.screen = new Screen();
			Resources.display = Display.getDisplay(this);
			Resources.screenWidth = this.screen.getWidth();
			Resources.screenHeight = this.screen.getHeight();
			Resources.loadVars();
			// Same monitor as the canvas's synchronized methods, so no input or paint reaches a
			// view while the views are being registered.
			synchronized (this.screen) {
				this.game = new GameScreen();
				Resources.addView(0, new MenuView());
				Resources.addView(1, this.game);
				Resources.addView(2, new LevelInfoScreen());
				this.game.start();
			}
			Resources.display.setCurrent(this.screen);
		} else {
			Resources.currentView().setActive(true);
		}
		this.loop = new Thread(this);
		this.loop.start();
	}

	protected void pauseApp() {
		this.loop = null;
		synchronized (this.screen) {
			Resources.currentView().setActive(false);
			this.game.pauseGame();
			Resources.saveVars();
		}
	}

	protected void destroyApp(final boolean unconditional) {
		this.pauseApp();
		Resources.currentView().destroy();
	}

	public void run() {
		while (this.loop == Thread.currentThread()) {
			synchronized (this.screen) {
				this.ticks++;
				// Flips every 8 ticks: ticks 1 to 7 give true, 8 to 15 give false, and 16 to 23
				// give true again.
				Resources.blinkOn = this.ticks / 8 % 2 == 0;
				Resources.currentView().tick();
			}
			// Called outside the lock, because paint takes the lock itself.
			this.screen.repaint();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	final class Screen extends Canvas {

		/** The command of the soft key label that the pointer went down on. */
		private int softTap = Resources.NO_COMMAND;

		Screen() {
			this.setFullScreenMode(true);
		}

		private void run(final int command) {
			if (command != Resources.NO_COMMAND) {
				Resources.showView(command);
			}
		}

		protected synchronized void paint(final Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			Resources.currentView().paint(g);
			g.setFont(Font.getDefaultFont());
			g.setColor(0xFFFFFF);
			g.drawString(Resources.leftLabel, 4, this.getHeight() - 4, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(Resources.rightLabel, this.getWidth() - 4, this.getHeight() - 4,
					Graphics.BOTTOM | Graphics.RIGHT);
		}

		protected synchronized void keyPressed(final int keyCode) {
			// Key code -6 runs the left soft key's command and -7 runs the right one; every other
			// key goes to the view along with its game action.
			if (keyCode == -6) {
				this.run(Resources.leftCommand);
			} else if (keyCode == -7) {
				this.run(Resources.rightCommand);
			} else {
				Resources.currentView().keyPressed(keyCode, this.getGameAction(keyCode));
			}
		}

		protected synchronized void keyReleased(final int keyCode) {
			Resources.currentView().keyReleased(keyCode, this.getGameAction(keyCode));
		}

		protected synchronized void keyRepeated(final int keyCode) {
			Resources.currentView().keyRepeated(keyCode, this.getGameAction(keyCode));
		}

		/** The command of the soft key label at the point, if it has one. */
		private int softKeyAt(final int x, final int y) {
			// The soft key band is the bottom font height plus 8 pixels: on a 320 pixel high
			// screen with a 16 pixel font, only y from 296 counts, and only in the outer thirds of
			// the width where a label is shown.
			if (y < this.getHeight() - Font.getDefaultFont().getHeight() - 8) {
				return Resources.NO_COMMAND;
			}
			if (x < this.getWidth() / 3 && Resources.leftLabel.length() > 0) {
				return Resources.leftCommand;
			}
			if (x > this.getWidth() * 2 / 3 && Resources.rightLabel.length() > 0) {
				return Resources.rightCommand;
			}
			return Resources.NO_COMMAND;
		}

		/**
		 * A press on a soft key label is kept from the view, and so are the drags and the release
		 * that follow it; the command runs on release.
		 */
		protected synchronized void pointerPressed(final int x, final int y) {
			this.softTap = this.softKeyAt(x, y);
			if (this.softTap == Resources.NO_COMMAND) {
				Resources.currentView().pointerPressed(x, y);
			}
		}

		protected synchronized void pointerDragged(final int x, final int y) {
			if (this.softTap == Resources.NO_COMMAND) {
				Resources.currentView().pointerDragged(x, y);
			}
		}

		protected synchronized void pointerReleased(final int x, final int y) {
			if (this.softTap == Resources.NO_COMMAND) {
				Resources.currentView().pointerReleased(x, y);
			} else {
				this.run(this.softTap);
				this.softTap = Resources.NO_COMMAND;
			}
		}
	}
}
