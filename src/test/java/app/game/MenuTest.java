/*
 * Checks the main menu on the running game. It covers hover moving and wrapping with keys and
 * taps, and Play opening the game. It also covers the input mode selector stepping through modes 1
 * to 4 both ways, how far a press may drag and still count as a tap, and soft keys moving between
 * menu and game.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.ui.kit.core.MenuView;
import engine.ui.kit.core.Resources;
import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

/** The menu is two rows of 120 pixels from y 200: Play, then the mode selector. */
public class MenuTest {

	@Before
	public void menu() throws InterruptedException {
		Play.newGame();
		Play.show(0);
		Resources.setVar("sys.menu.hover", "0");
	}

	@Test
	public void startsOnTheMainMenu() {
		assertTrue(Play.firstView instanceof MenuView);
		assertEquals(2, Play.firstMenuSize);
	}

	@Test
	public void hoverWrapsFlashesAndPlayShowsTheGame() {
		Play.key(Canvas.DOWN);
		assertEquals(1, Resources.getVarInt("sys.menu.hover"));
		Play.key(Canvas.DOWN);
		assertEquals(0, Resources.getVarInt("sys.menu.hover"));
		Play.key(Canvas.UP);
		assertEquals(1, Resources.getVarInt("sys.menu.hover"));
		// y 400 falls in the selector row, so the tap only moves the hover there.
		Play.tap(180, 400);
		assertEquals(1, Resources.getVarInt("sys.menu.hover"));
		Play.key(Canvas.UP);
		// The hovered Play row paints differently in the two blink phases.
		assertTrue(Play.pixel(10, 210, true) != Play.pixel(10, 210, false));
		Play.key(Canvas.FIRE);
		assertSame(Play.game, Resources.currentView());
		Play.show(0);
		// y 260 is inside the Play row, so one tap opens the game.
		Play.tap(180, 260);
		assertSame(Play.game, Resources.currentView());
	}

	@Test
	public void selectorStepsBothWaysWithKeysAndTaps() {
		assertEquals("1", Resources.getVar("input.mode", ""));
		// RIGHT does nothing while Play is hovered. On the selector, RIGHT and FIRE step forward
		// and LEFT steps back, wrapping between 1 and 4, as the sequence 3, 2, 1, 4, then 1 shows.
		Play.key(Canvas.RIGHT);
		assertEquals("1", Resources.getVar("input.mode", ""));
		Play.key(Canvas.DOWN);
		Play.key(Canvas.RIGHT);
		Play.key(Canvas.FIRE);
		assertEquals("3", Resources.getVar("input.mode", ""));
		Play.key(Canvas.LEFT);
		Play.key(Canvas.LEFT);
		Play.key(Canvas.LEFT);
		assertEquals("4", Resources.getVar("input.mode", ""));
		Play.key(Canvas.RIGHT);
		assertEquals("1", Resources.getVar("input.mode", ""));
		// A tap at x 300 steps forward (1 to 2), and taps at x 60 step back (2 to 1 to 4).
		Play.tap(300, 400);
		assertEquals("2", Resources.getVar("input.mode", ""));
		Play.tap(60, 400);
		Play.tap(60, 400);
		assertEquals("4", Resources.getVar("input.mode", ""));
		assertTrue(Resources.currentView() instanceof MenuView);
	}

	@Test
	public void aDragIsNotATap() {
		// A press in the selector row dragged 23 pixels is no tap. Dragged 22 pixels, it still
		// counts as a tap and steps the mode to 2.
		Play.canvas.pointerPressed(300, 360);
		Play.canvas.pointerDragged(300, 383);
		Play.canvas.pointerReleased(300, 383);
		assertEquals("1", Resources.getVar("input.mode", ""));
		Play.canvas.pointerPressed(300, 360);
		Play.canvas.pointerDragged(300, 382);
		Play.canvas.pointerReleased(300, 382);
		assertEquals("2", Resources.getVar("input.mode", ""));
	}

	@Test
	public void softKeysGoToTheMenuAndBackToTheSameBoard() throws InterruptedException {
		// On the menu, key codes -6 and -7 leave the menu showing with an empty left label. In the
		// game, the left label reads Menu, and either -6 or a tap at the bottom left opens the
		// menu.
		Play.canvas.keyPressed(-6);
		Play.canvas.keyPressed(-7);
		assertTrue(Resources.currentView() instanceof MenuView);
		assertEquals("", Resources.leftLabel);
		Play.key(Canvas.FIRE);
		final int[] board = Play.types();
		assertEquals("Menu", Resources.leftLabel);
		Play.canvas.keyPressed(-6);
		assertTrue(Resources.currentView() instanceof MenuView);
		Play.key(Canvas.FIRE);
		Play.tap(10, 630);
		assertTrue(Resources.currentView() instanceof MenuView);
		Play.key(Canvas.FIRE);
		// Going to the menu and pressing Play again leaves the board unchanged.
		assertArrayEquals(board, Play.types());
		// View 2 labels its right soft key Continue, and a tap at the bottom right returns to the
		// game.
		Play.show(2);
		assertEquals("Continue", Resources.rightLabel);
		Play.canvas.keyPressed(-6);
		Play.tap(350, 630);
		assertSame(Play.game, Resources.currentView());
	}
}
