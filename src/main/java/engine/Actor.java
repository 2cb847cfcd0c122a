package engine;

import board.Cell;
import board.TextStyle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * A cube on the board. States: 0 at rest, 1 vanishing, 3 dropping one row, 6 dropping in at the
 * top. The type is -1 while the cell is empty.
 */
public abstract class Actor implements Cell {

	private int       index;
	private int       type = -1;
	private int       state;
	private boolean   highlighted;
	private int       fallen = 101;
	/** Pixels from its rest place, negative above it. */
	protected int     offsetY;
	/** 1 once on the board. */
	protected int     status;

	public int getIndex() {
		return this.index;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

	public int getType() {
		return this.type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public int getState() {
		return this.state;
	}

	public void setHighlighted(final boolean on) {
		this.highlighted = on;
	}

	public boolean isMoving() {
		return this.state != 0;
	}

	public boolean isHidden() {
		return this.type == -1;
	}

	public void onStateChange(final int state) {
		this.state = state;
	}

	/** Returns true once the actor is done with the state; the base has nothing to animate. */
	public boolean handleEvent(final int id) {
		return true;
	}

	public int getX() {
		return TextStyle.cellX(this.index);
	}

	public int getY() {
		return TextStyle.cellY(this.index) + this.offsetY;
	}

	public int getCenterX() {
		return this.getX() + (TextStyle.cellWidth >> 1);
	}

	public int getCenterY() {
		return this.getY() + (TextStyle.cellHeight >> 1);
	}

	/** The drop done in percent: 0 as it starts, over 100 once the cube rests. */
	public void fall(final int percent) {
		this.fallen = percent;
	}

	public boolean isFalling() {
		return this.fallen <= 100;
	}

	/** The matched cube is used up. */
	public void advance() {
		this.type = -1;
	}

	public abstract void restart();

	public abstract void paint(Graphics g);

	public boolean touches(final Actor other) {
		return Math.abs(this.getX() - other.getX()) < TextStyle.cellWidth
				&& Math.abs(this.getY() - other.getY()) < TextStyle.cellHeight;
	}

	public void save(final DataOutputStream os) throws IOException {
		os.writeInt(this.type);
		os.writeInt(this.status);
	}

	public void load(final DataInputStream is) throws IOException {
		this.type = is.readInt();
		this.status = is.readInt();
	}
}
