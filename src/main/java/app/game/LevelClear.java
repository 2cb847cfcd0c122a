/*
 * Runs the end-of-level sequence as a blocking 3000 ms animation: complete clears both soft keys,
 * sets the level.next and level.clear vars and registers itself with the screen. Each update while
 * moves remain turns one unused move into 100 points, so three spare moves add 300. Once time is
 * up and all moves are counted, it stores level.score, advances the level and shows a view.
 */
package app.game;

import engine.Animation;
import engine.ui.kit.core.Resources;

final class LevelClear extends Animation {

	private final GameScreen game;
	private int              ticks;

	LevelClear(final GameScreen gameScreen) {
		super();
		this.game = gameScreen;
	}

	final void complete() {
		this.setBlocking(true);
		Resources.setLeftLabel("");
		Resources.setLeftCommand(Resources.NO_COMMAND);
		Resources.setRightLabel("");
		Resources.setRightCommand(Resources.NO_COMMAND);
		this.game.levelComplete = true;
		Resources.setVar("level.next", "" + (this.game.level + 1));
		Resources.setVar("level.clear", "" + GameScreen.identity(this.game.level + 1));
		this.setDuration(3000);
		this.game.addAnimation(this);

		this.ticks = 0;
	}

	public boolean update() {
		boolean finished = super.update();

		if (finished && this.game.moveCount >= this.game.maxMoves) {
			// The bonus check uses the level from before nextLevel changes it.
			final boolean adLevel = GameScreen.isBonusLevel(this.game.level);
			this.game.levelComplete = false;
			Resources.setVar("level.score", "" + this.game.getScore());
			this.game.nextLevel();
			if (adLevel) {
				Resources.showView(Resources.getVarInt("view.ad-level"));
			} else {
				Resources.showView(Resources.getVarInt("view.game"));
			}
		} else if (this.game.moveCount < this.game.maxMoves) {
			// count the remaining moves into the score
			this.ticks++;
			if (this.ticks > 0) {
				this.game.moveCount++;
				this.game.setScore(this.game.getScore() + 100);
				this.game.displayedScore = this.game.getScore();
				this.ticks = 0;
			}
		}

		return finished;
	}
}
