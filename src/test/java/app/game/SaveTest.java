/*
 * Checks saving. Before each case one swap is made and the board is left to rest. A fresh
 * GameScreen then loads the same board, score and move count. Pausing the MIDlet stores the game
 * so that showing the game view again restores it.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import engine.ui.kit.core.Resources;
import org.junit.Before;
import org.junit.Test;

public class SaveTest {

	@Before
	public void newGame() throws InterruptedException {
		Play.newGame();
		Play.tapCube(50);
		Play.tapCube(58);
		Play.settle(new int[] {56, 2, 57, 2});
		Play.waitIdle();
	}

	@Test
	public void eachMoveIsSavedOnceTheBoardRests() {
		synchronized (Play.canvas) {
			// Under the lock, a second GameScreen loads the saved game and must match the live
			// one.
			final GameScreen copy = new GameScreen();
			copy.loadGame();
			assertArrayEquals(Play.types(), types(copy));
			assertEquals(Play.game.getScore(), copy.getScore());
			assertEquals(1, copy.moveCount);
		}
	}

	private static int[] types(final GameScreen game) {
		final int[] types = new int[game.getCellCount()];
		for (int i = 0; i < types.length; i++) {
			types[i] = ((CubeActor) game.getCell(i)).getType();
		}
		return types;
	}

	@Test
	public void leavingSavesAndTheNextStartLoadsTheGame() {
		final int[] board;
		final int score;
		synchronized (Play.canvas) {
			// These flags, level and board must come back after the pause, whatever layout and
			// level are set before the game view is shown again.
			Play.cube(3).exploded = true;
			Play.cube(3).bounced = true;
			Play.game.level = 5;
			board = Play.types();
			score = Play.game.getScore();
		}
		Play.midlet.pauseApp();
		assertEquals("true", Resources.getVar("game.resume", ""));
		// The flag is cleared in memory and the vars are read back with loadVars, so the restore
		// that follows depends on what pauseApp stored.
		Resources.setVar("game.resume", "");
		Resources.loadVars();
		assertNotNull(Resources.readRecord("vars"));
		synchronized (Play.canvas) {
			Play.layout(new int[0]);
			Play.game.level = 1;
			Play.game.start();
			Play.show(1);
			assertArrayEquals(board, Play.types());
			assertTrue(Play.cube(3).exploded && Play.cube(3).bounced);
			assertEquals(5, Play.game.level);
			assertEquals(score, Play.game.getScore());
			assertEquals(1, Play.game.moveCount);
		}
		// Resumes the MIDlet paused above.
		Play.midlet.startApp();
	}
}
