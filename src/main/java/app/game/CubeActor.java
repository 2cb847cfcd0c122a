/*
 * Represents one cube on the game board as an Actor tied to a GameScreen. reset draws a random
 * type that forms no run of three, checked with the screen's columnMatch and rowMatch, and then
 * loads its image. onStateChange arms a timer for states 6, 3 and 1, and handleEvent with the same
 * ids steps that timer to slide the cube in or to play a three-frame overlay. advance turns a cube
 * with specialKind 1 or 2 into an exploded cube that asks the screen to explode its index and
 * starts a Sparkle.
 */
package app.game;

import engine.Actor;
import engine.Animation;
import board.TextStyle;
import engine.ui.kit.core.Resources;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CubeActor extends Actor {

	private final GameScreen game;
	private Image          cubeImage;
	private Animation      timer;
	private int            frame;
	/**
	 * 0 for a plain cube; 1 or 2 makes the next advance explode it, and 2 also marks it bounced;
	 * -1 once that has happened.
	 */
	int                    specialKind;
	private Image          overlayImage;
	private boolean        finished;
	/**
	 * Read by Sparkle, which keeps relaunching while this is true, and by load to pick the "x"
	 * image.
	 */
	boolean                exploded;
	boolean                bounced;
	/**
	 * Captured when state 1 begins, so the overlay stays where the cube was even if the actor
	 * moves.
	 */
	private int            anchorX;
	private int            anchorY;

	CubeActor(final GameScreen game) {
		super();
		this.game = game;
		this.timer = new Animation();
	}

	public void paint(final Graphics g) {
		if (!this.isHidden()) {
			// While an overlay is set, it is drawn in place of the normal cube image.
			if (this.overlayImage != null) {
				g.drawImage(this.overlayImage, this.anchorX, this.anchorY, Graphics.HCENTER
						| Graphics.VCENTER);
			} else if (this.cubeImage != null) {
				g.drawImage(this.cubeImage, this.getCenterX(), this.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
			}

			// Bounced cubes also carry the screen's multiplier image at their top-left corner.
			if (this.bounced) {
				g.drawImage(this.game.multiplierImage, this.getX(), this.getY(),
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public void fall(final int fallSteps) {
		super.fall(fallSteps);
		// A step count above 100 marks the landing: the screen's lastCell is cleared, the screen
		// is told this index and a redraw is requested.
		if (fallSteps > 100) {
			// we're done falling
			this.game.lastCell = null;
			this.game.onCubeLanded(this.getIndex());
			this.game.setDirty(true);
		}
	}

	public void onStateChange(final int state) {
		super.onStateChange(state);
		this.frame = 0;
		this.offsetY = 0;
		// states 6 and 3 slide the cube down into place
		if (state == 6 || state == 3) {
			// The cube starts one cell height above its slot and is moved down by animSpeed each
			// time the 50 ms timer expires in handleEvent.
			this.offsetY -= TextStyle.cellHeight;
			this.timer.setDuration(50);
			this.timer.start();
		}
		// state 1 plays the three-frame overlay animation
		else if (state == 1) {
			this.anchorX = this.getCenterX();
			this.anchorY = this.getCenterY();
			this.overlayImage = Resources.loadImage("/cube_" + this.getType() + "s0.png");
			this.timer.setDuration(100);
			this.timer.start();
		}
	}

	public boolean handleEvent(final int id) {
		// Returns false while the current state's animation is still running and the superclass
		// result once it ends, so callers see completion only at the last step.
		boolean result = super.handleEvent(id);

		switch (id) {
			case 6:
			case 3:
				if (this.timer.update()) {
					// Example: with a cell height of 20 and animSpeed 5, offsetY goes -15, -10,
					// -5, 0 over four expiries; the last step reaches 0, is clamped there and ends
					// the slide.
					this.offsetY += GameScreen.animSpeed;
					if (this.offsetY < 0) {
						this.timer.setDuration(50);
						this.timer.start();
					} else {
						this.offsetY = 0;
						return result;
					}
				}
				result = false;
				break;

			case 1:
				if (this.timer.update()) {
					// Frame 0 was loaded by onStateChange, so expiries load frames 1 and 2; the
					// third expiry holds frame at 2 and ends, leaving the last overlay image
					// shown.
					this.frame++;
					if (this.frame < 3) {
						this.overlayImage = Resources.loadImage("/cube_" + this.getType() + "s" + this.frame
								+ ".png");
						this.timer.setDuration(100);
						this.timer.start();
					} else {
						this.frame = 2;
						return result;
					}
				}
				result = false;
				break;

			default:
				break;
		}

		return result;
	}

	public void restart() {
		this.reset();
	}

	public boolean touches(final Actor other) {
		return super.touches(other);
	}

	public void reset() {
		this.overlayImage = null;
		this.frame = 0;
		this.setType(-1);
		this.status = 1;
		this.specialKind = 0;
		this.finished = false;
		this.exploded = false;
		this.bounced = false;
		// pick a random type that does not complete a run of three
		while (this.getType() == -1) {
			this.setType(Resources.random(6));
			int[] positions = this.game.columnMatch(this.getIndex());
			if (positions.length >= 3) {
				this.setType(-1);
				continue;
			}
			positions = this.game.rowMatch(this.getIndex());
			if (positions.length >= 3) {
				this.setType(-1);
			}
		}

		this.cubeImage = Resources.loadImage("/cube_" + this.getType() + ".png");
	}

	public void save(final DataOutputStream os) throws IOException {
		super.save(os);
		// Written after the superclass data in a fixed order that load reads back the same way, so
		// a new field must be added to both.
		os.writeInt(this.frame);
		os.writeInt(this.anchorX);
		os.writeInt(this.anchorY);
		os.writeBoolean(this.exploded);
		os.writeBoolean(this.bounced);
		os.writeInt(this.specialKind);
	}

	public void load(final DataInputStream is) throws IOException {
		super.load(is);
		this.frame = is.readInt();
		this.anchorX = is.readInt();
		this.anchorY = is.readInt();
		this.exploded = is.readBoolean();
		this.bounced = is.readBoolean();
		this.specialKind = is.readInt();
		// Bounced and exploded cubes both get the "x" image; all others get the plain image.
		if (this.bounced) {
			this.cubeImage = Resources.loadImage("/cube_" + this.getType() + "x.png");
		}
		else if (this.exploded) {
			this.cubeImage = Resources.loadImage("/cube_" + this.getType() + "x.png");
		}
		else {
			this.cubeImage = Resources.loadImage("/cube_" + this.getType() + ".png");
		}
		// Timer state is not saved; a fresh, unstarted timer replaces it.
		this.timer = new Animation();
	}

	public void advance() {
		// Read before super.advance so the type can be put back if the cube explodes.
		int currentType = this.getType();
		super.advance();
		if (this.specialKind == 1) {
			this.game.explodeAt(this.getIndex());
			// restore the type from before advancing
			this.setType(currentType);
			this.cubeImage = Resources.loadImage("/cube_" + this.getType() + "x.png");
			// The overlay is dropped and the frame reset so paint shows the "x" image.
			this.overlayImage = null;
			this.frame = 0;
			// specialKind becomes -1 so the explosion fires only once. A specialKind of 2 does the
			// same and also sets bounced.
			this.specialKind = -1;
			this.exploded = true;
			new Sparkle(this.game).launch(this);
		}
		// The block above sets specialKind to -1, so at most one of the two blocks runs per call.
		if (this.specialKind == 2) {
			this.game.explodeAt(this.getIndex());
			// restore the type from before advancing
			this.setType(currentType);
			this.cubeImage = Resources.loadImage("/cube_" + this.getType() + "x.png");
			this.overlayImage = null;
			this.frame = 0;
			this.specialKind = -1;
			this.exploded = true;
			new Sparkle(this.game).launch(this);
			this.bounced = true;
		}
	}
}
