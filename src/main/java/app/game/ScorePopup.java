package app.game;

import board.TextStyle;
import engine.Animation;
import javax.microedition.lcdui.Graphics;

/**
 * The points of a cube, rising from its centre.
 */
final class ScorePopup extends Animation {

	private final GameScreen game;
	private int              points;

	ScorePopup(final GameScreen gameScreen) {
		super();
		this.game = gameScreen;
	}

	final void show(final int points, final CubeActor cube) {
		this.points = points;
		this.setX(cube.getCenterX());
		this.setY(cube.getCenterY());
		this.setDuration(600);
		// One frame a pixel: the number rises one cell height.
		this.setFrameCount(TextStyle.cellHeight);
		this.game.addAnimation(this);
	}

	public void paint(final Graphics g) {
		TextStyle.resetTextStyle();
		TextStyle.drawNumber(g, this.points, this.getX(), this.getY() - this.getFrame(),
				Graphics.HCENTER | Graphics.VCENTER);
	}
}
