package app.game;

import engine.Animation;

/**
 * Holds the game over on screen for 3 s, then starts a new game on the main menu.
 */
final class GameOverTask extends Animation {

	private final GameScreen game;

	GameOverTask(final GameScreen gameScreen) {
		super();
		this.game = gameScreen;
	}

	final void begin() {
		this.setBlocking(true);
		this.setDuration(3000);
		this.game.addAnimation(this);
	}

	public boolean update() {
		final boolean finished = super.update();
		if (finished) {
			this.game.level = 0;
			this.game.nextLevel();
			this.game.setScore(0);
			this.game.start();
		}
		return finished;
	}
}
