/*
 * Checks level clearing and game over. Clearing a level scores the moves left and opens the level
 * info. Running out of moves or of swaps ends the game, each with its own screen colour, and Play
 * then starts a fresh game.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.ui.kit.core.Bonus;
import engine.ui.kit.core.MenuView;
import engine.ui.kit.core.Resources;
import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

public class LevelTest {

	private static final int[] MOVE = {56, 2, 57, 2};

	@Before
	public void newGame() throws InterruptedException {
		Play.newGame();
	}

	private static void move() throws InterruptedException {
		Play.tapCube(50);
		Play.tapCube(58);
		Play.settle(MOVE);
	}

	@Test
	public void clearingTheLevelCountsMovesLeftAndShowsTheLevelInfo() throws InterruptedException {
		final int requests = Bonus.requests;
		move();
		Play.waitIdle();
		assertEquals(requests + 1, Bonus.requests);
		// A run that holds an exploded cube clears the one plane of level 1, for no move.
		Play.cube(56).exploded = true;
		Play.tapCube(50);
		Play.tapCube(58);
		assertEquals(1, Play.game.moveCount);
		Play.settle(MOVE);
		Play.await(() -> Resources.currentView() instanceof LevelInfoScreen);
		assertEquals(2, Play.game.level);
		// 6 for the first move, 1004 for the run holding the exploded cube, and 100 for each of
		// the 59 moves left.
		assertEquals(6 + 1004 + 59 * 100, Play.game.getScore());
		assertEquals(2, Resources.getVarInt("level.clear"));
		// Key code -7 leaves the level info for the game, with the move count reset.
		Play.canvas.keyPressed(-7);
		assertTrue(Resources.currentView() == Play.game);
		assertEquals(0, Play.game.moveCount);
	}

	@Test
	public void lastMoveEndsTheGameAndPlayStartsAFreshOne() throws InterruptedException {
		Play.game.moveCount = Play.game.maxMoves - 1;
		move();
		Play.await(() -> "".equals(Resources.getVar("game.resume", "?")));
		assertEquals(0xA01E1E, Play.pixel(180, 320, true));
		// Game over deletes the game_cache record and then gives way to the menu, where the Play
		// item starts level 1 anew.
		assertNull(Resources.readRecord("game_cache"));
		Play.await(() -> Resources.currentView() instanceof MenuView);
		Resources.setVar("sys.menu.hover", "0");
		Play.key(Canvas.FIRE);
		assertEquals(1, Play.game.level);
		assertEquals(0, Play.game.getScore());
		assertEquals(0, Play.game.moveCount);
	}

	@Test
	public void boardWithNoSwapLeftEndsTheGame() throws InterruptedException {
		Play.tapCube(50);
		Play.tapCube(58);
		// An empty list leaves the plain layout, which has no swap, so the game ends. Its screen
		// is painted in a different colour than when moves run out.
		Play.settle(new int[0]);
		Play.await(() -> "".equals(Resources.getVar("game.resume", "?")));
		assertEquals(0x783CA0, Play.pixel(180, 320, true));
	}
}
