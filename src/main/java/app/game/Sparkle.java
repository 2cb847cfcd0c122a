/*
 * Shows a short shine effect near a cube: launch gives it a random duration, frame count and
 * position offset around the cube's centre and adds it to the screen's animations. When a run
 * finishes and the cube is still exploded, update launches it again, so the sparkle repeats for as
 * long as that flag holds.
 */
package app.game;

import engine.Animation;
import engine.ui.kit.core.Resources;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Sparkle extends Animation {

	private final GameScreen game;
	private CubeActor        target;

	Sparkle(final GameScreen gameScreen) {
		super();
		this.game = gameScreen;
	}

	final void launch(final CubeActor cube) {
		this.target = cube;
		this.setDuration(600 + Resources.random(200));
		this.setFrameCount(6 + Resources.random(2));
		this.setX(cube.getCenterX() + (Resources.random(20) - 10));
		this.setY(cube.getCenterY() + (Resources.random(20) - 10));
		this.game.addAnimation(this);
	}

	public void paint(final Graphics g) {
		// skip later frames and a falling target
		if (this.getFrame() <= 3 && !this.target.isFalling()) {
			final Image image = Resources.loadImage("/shine" + this.getFrame() + ".png");
			g.drawImage(image, this.getX(), this.getY(), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public boolean update() {
		// advance cycle
		boolean finished = super.update();
		if (finished && this.target.exploded) {
			// generate new sparkle
			this.launch(this.target);
		}
		return finished;
	}
}
