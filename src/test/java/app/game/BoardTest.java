/*
 * Plays the running game through Play with taps, keys and drags, and checks swaps, refused swaps,
 * scoring, special cubes and the score display. Each case starts from Play.newGame, where the only
 * swap is cube 50 with 58. Play.settle lays that pattern out again as fresh cubes drop.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

/** Cube 50 swapped with 58 below it makes the run 56 57 58 in the bottom row. */
public class BoardTest {

	/**
	 * Cube 50 is type 2, so types 2 at 56 and 57 keep the swap of 50 with 58 as the only one on
	 * the board.
	 */
	private static final int[] MOVE = {56, 2, 57, 2};

	@Before
	public void newGame() throws InterruptedException {
		Play.newGame();
	}

	@Test
	public void tapsSelectDeselectAndSwap() throws InterruptedException {
		// Two taps on 50 select and then deselect it, so the tap on 58 makes a new selection and
		// the tap on 50 swaps.
		Play.tapCube(50);
		Play.tapCube(50);
		Play.tapCube(58);
		assertEquals(0, Play.game.moveCount);
		Play.tapCube(50);
		assertEquals(1, Play.game.moveCount);
		assertEquals(2, Play.cube(58).getType());
		Play.settle(MOVE);
		Play.waitIdle();
	}

	@Test
	public void keysMoveTheFocusAndSwap() throws InterruptedException {
		Play.key(Canvas.RIGHT);
		for (int i = 0; i < 6; i++) {
			Play.key(Canvas.DOWN);
		}
		Play.key(Canvas.RIGHT);
		Play.key(Canvas.RIGHT);
		assertEquals(50, Play.game.getFocusIndex());
		Play.key(Canvas.FIRE);
		Play.key(Canvas.DOWN);
		Play.key(Canvas.FIRE);
		assertEquals(1, Play.game.moveCount);
		Play.settle(MOVE);
		Play.waitIdle();
	}

	@Test
	public void swapsThatMakeNoRunOrAreNotNeighboursAreRefused() {
		// Cube 51 beside 50 makes no run, and 57 and 59 sit diagonally to 50, so none of the three
		// swaps is made.
		final int[] board = Play.types();
		Play.tapCube(50);
		Play.tapCube(51);
		Play.tapCube(50);
		Play.tapCube(59);
		Play.tapCube(50);
		Play.tapCube(57);
		assertEquals(0, Play.game.moveCount);
		assertArrayEquals(board, Play.types());
		assertFalse(Play.game.isBusy());
	}

	@Test
	public void dragSwapsAndItsReleaseDoesNothingMore() throws InterruptedException {
		Play.canvas.pointerPressed(110, 430);
		// Dragging 60 pixels straight down swaps before any release, and the release that follows
		// adds no move.
		Play.canvas.pointerDragged(110, 460);
		Play.canvas.pointerDragged(110, 490);
		assertEquals(1, Play.game.moveCount);
		Play.settle(MOVE);
		Play.waitIdle();
		Play.canvas.pointerReleased(110, 490);
		Play.tapCube(50);
		assertEquals(1, Play.game.moveCount);
		Play.tapCube(50);
	}

	@Test
	public void runsVanishScoreAndRefillWithCascadesRaisingTheMultiplier() throws InterruptedException {
		Play.tapCube(50);
		Play.tapCube(58);
		// The cubes landing make a run at the top, which scores at multiplier 2.
		Play.settle(new int[] {56, 2, 57, 2, 0, 5, 1, 5, 2, 5});
		Play.settle(MOVE);
		Play.waitIdle();
		// The swap's three-run scores 6, then the top run at 0, 1 and 2 scores 12 at multiplier 2.
		// The next move scores 6, as its run is back at multiplier 1.
		assertEquals(6 + 12, Play.game.getScore());
		Play.tapCube(50);
		Play.tapCube(58);
		Play.settle(MOVE);
		Play.waitIdle();
		assertEquals(6 + 12 + 6, Play.game.getScore());
	}

	/** Waits until the cube at 58 has become special. */
	private static void special(final int[] types) throws InterruptedException {
		synchronized (Play.canvas) {
			Play.layout(types);
		}
		Play.tapCube(50);
		Play.tapCube(58);
		Play.await(() -> Play.cube(58).exploded);
		synchronized (Play.canvas) {
			assertTrue(Play.game.hasPendingEffects() || Play.cube(50).isMoving());
			assertEquals(0, Play.cube(58).getType());
		}
		// Its darker image, not the last frame of its vanishing.
		assertEquals(0x6E1414, Play.pixel(Play.cube(58).getCenterX() - 18, Play.cube(58).getCenterY() + 18, true));
	}

	@Test
	public void fourRunLeavesAnExplodedCubeAndFiveRunABouncedOne() throws InterruptedException {
		// Cube 59 is type 0 in the layout, so the swap makes 56 to 59 a four-run. Setting 60 to 0
		// as well makes it a five-run.
		special(new int[] {56, 0, 57, 0, 50, 0});
		assertFalse(Play.cube(58).bounced);
		Play.waitIdle();
		Play.newGame();
		special(new int[] {56, 0, 57, 0, 50, 0, 60, 0});
		assertTrue(Play.cube(58).bounced);
		Play.waitIdle();
	}

	@Test
	public void hudCountsTheScoreUpAndBlinksWhenFewMovesAreLeft() {
		// With three moves left, one paint shows red in the blink phase and counts the shown score
		// from 0 up to 101. With four left, the pixel is not red.
		synchronized (Play.canvas) {
			Play.game.setScore(105);
			Play.game.displayedScore = 0;
			Play.game.moveCount = Play.game.maxMoves - 3;
			assertEquals(0xFF0000, Play.pixel(1, 150, true));
			assertEquals(101, Play.game.displayedScore);
			Play.game.moveCount = Play.game.maxMoves - 4;
			assertTrue(Play.pixel(1, 150, true) != 0xFF0000);
		}
	}
}
