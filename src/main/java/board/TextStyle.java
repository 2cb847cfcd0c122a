/*
 * Runs a board of actors kept row by row in one array, where index = row * columns + column.
 * Subclasses supply the cells and react to touches. This class finds runs of one type, swaps cubes
 * with a sliding animation, vanishes cubes and the neighbours of explosions, then refills holes
 * column by column, one row per step. Each tick calls updateLogic, which moves cube states
 * forward, drops columns once nothing is in flight and runs the added animations. paint draws the
 * cubes clipped to the board, then the animations. The grid geometry is static and shared with the
 * cubes.
 */
package board;

import engine.Actor;
import engine.Animation;
import engine.ui.kit.core.Resources;
import framework.app.core.base.View;
import framework.ui.widget.Element;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The board screen: a grid of cubes that vanish in runs, drop into the holes and are refilled
 * from the top, with its animations, input, score and saved state.
 */
public abstract class TextStyle implements View {

	/** Board geometry, shared with the cubes. */
	public static int baseX, baseY, baseWidth, baseHeight, cellWidth, cellHeight;
	/**
	 * Static so that cellX and cellY can map an index without an instance; createGrid and
	 * loadState set it.
	 */
	private static int columns = 1;
	/** Colour of drawNumber. */
	private static int textColor = 0xFFFFFF;

	private static final int SWAP_TIME = 150;

	/**
	 * Cubes are swapped within the array, and onCellMoved keeps each actor's own index equal to
	 * its slot.
	 */
	private Actor[]      cells = new Actor[0];
	private final Vector animations = new Vector();
	private final Vector explosions = new Vector();
	/**
	 * Times the slide of the last swap; swapA and swapB stay set until the timer has run its
	 * course, which keeps isBusy true.
	 */
	private final Animation swapTimer = new Animation();
	private int          swapA = -1, swapB = -1;
	private int          focus = -1;
	/**
	 * Drops started by drop and not yet reported back through onCubeLanded; refills wait until
	 * this is zero.
	 */
	private int          inFlight;
	/**
	 * Set when a vanished cube leaves a hole, so that updateLogic refills the columns.
	 */
	private boolean      dirty;
	private int          score;

	/**
	 * Example with 5 columns: index 7 is column 2 of row 1, so it lies 2 cell widths right of
	 * baseX and, in cellY, 1 cell height below baseY.
	 */
	public static int cellX(final int index) {
		return baseX + (index % columns) * cellWidth;
	}

	public static int cellY(final int index) {
		return baseY + (index / columns) * cellHeight;
	}

	public abstract Cell createCell();

	public abstract void onCellTouched(Cell cell, boolean pressed);

	public abstract void onCellPressed(Cell cell);

	/** n empty cells, no animations, no focus, no swap. */
	public void resetCells(final int n) {
		// Each new cell is stored through onCellMoved, which gives it its index.
		this.cells = new Actor[n];
		for (int i = 0; i < n; i++) {
			this.onCellMoved(i, this.createCell());
		}
		this.animations.removeAllElements();
		this.explosions.removeAllElements();
		this.swapA = this.swapB = this.focus = -1;
		this.inFlight = 0;
		this.dirty = false;
	}

	public void createGrid(final int rows, final int cols, final int size) {
		columns = cols;
		cellWidth = cellHeight = size;
		this.resetCells(rows * cols);
		// Unlike a plain resetCells, createGrid restarts every cell once the grid exists.
		for (int i = 0; i < this.cells.length; i++) {
			this.cells[i].restart();
		}
	}

	public Cell getCell(final int index) {
		return index >= 0 && index < this.cells.length ? this.cells[index] : null;
	}

	public int getCellCount() {
		return this.cells.length;
	}

	public Cell above(final int index) {
		return this.getCell(index - columns);
	}

	public Cell below(final int index) {
		return this.getCell(index + columns);
	}

	public Cell leftOf(final int index) {
		// The column check keeps a step from wrapping onto the end of the row before or after.
		return index % columns > 0 ? this.getCell(index - 1) : null;
	}

	public Cell rightOf(final int index) {
		return index % columns < columns - 1 ? this.getCell(index + 1) : null;
	}

	public void onCellMoved(final int index, final Cell cell) {
		this.cells[index] = (Actor) cell;
		this.cells[index].setIndex(index);
	}

	public int[] rowMatch(final int index) {
		return this.match(index, true);
	}

	public int[] columnMatch(final int index) {
		return this.match(index, false);
	}

	/** The run of one type through index; empty and moving cubes take no part. */
	private int[] match(final int index, final boolean row) {
		final Actor cube = (Actor) this.getCell(index);
		if (cube == null || cube.isHidden() || cube.isMoving()) {
			return new int[0];
		}
		Cell next;
		int first = index, last = index;
		// Walks back to the start of the run, then forward to its end; a moving neighbour or one
		// of another type stops the walk.
		while ((next = row ? this.leftOf(first) : this.above(first)) != null && sameType(next, cube)) {
			first = next.getIndex();
		}
		while ((next = row ? this.rightOf(last) : this.below(last)) != null && sameType(next, cube)) {
			last = next.getIndex();
		}
		// Example with 5 columns and a column run through 7 that reaches from 2 to 12: (12 - 2) /
		// 5 + 1 = 3 entries, namely 2, 7 and 12.
		final int step = row ? 1 : columns;
		final int[] run = new int[(last - first) / step + 1];
		for (int i = 0; i < run.length; i++) {
			run[i] = first + i * step;
		}
		return run;
	}

	private static boolean sameType(final Cell cell, final Actor cube) {
		return !cell.isMoving() && ((Actor) cell).getType() == cube.getType();
	}

	/** The row run through index as if cube and the cube at index had swapped places. */
	public int[] rowMatchAt(final int index, final Cell cube) {
		return this.matchAt(index, cube, true);
	}

	public int[] columnMatchAt(final int index, final Cell cube) {
		return this.matchAt(index, cube, false);
	}

	private int[] matchAt(final int index, final Cell cube, final boolean row) {
		final int other = cube.getIndex();
		// Swaps the two cubes, measures the run and swaps them back; onCellMoved restores their
		// indexes, so the board is left as it was.
		this.swapValues(index, other);
		final int[] run = this.match(index, row);
		this.swapValues(index, other);
		return run;
	}

	public void swapValues(final int a, final int b) {
		final Actor cube = this.cells[a];
		this.onCellMoved(a, this.cells[b]);
		this.onCellMoved(b, cube);
	}

	/** Swaps the two cubes and slides them to their new cells. */
	public void animateSwap(final int a, final int b) {
		// The cubes change cells at once, and paint then slides them in from their old places over
		// SWAP_TIME ms.
		this.swapValues(a, b);
		this.swapA = a;
		this.swapB = b;
		this.swapTimer.setDuration(SWAP_TIME);
		// One frame per millisecond, so getFrame counts the elapsed milliseconds, up to 149.
		this.swapTimer.setFrameCount(SWAP_TIME);
		this.swapTimer.start();
	}

	public void removeCells(final int[] run) {
		for (int i = 0; i < run.length; i++) {
			this.remove(this.cells[run[i]]);
		}
	}

	private void remove(final Actor cube) {
		// Empty cubes and cubes that are already moving are left alone, so a cube that lies in two
		// runs vanishes only once.
		if (!cube.isHidden() && !cube.isMoving()) {
			cube.onStateChange(1);
		}
	}

	/** On the next update, the cubes at rest in the eight cells around index are removed. */
	public void explodeAt(final int index) {
		this.explosions.addElement(new Integer(index));
	}

	public boolean hasPendingEffects() {
		return this.explosions.size() > 0;
	}

	public void addAnimation(final Animation animation) {
		animation.start();
		this.animations.addElement(animation);
	}

	public void onCubeLanded(final int index) {
		this.inFlight--;
	}

	public void setDirty(final boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isBusy() {
		if (this.swapA >= 0 || this.inFlight > 0) {
			return true;
		}
		for (int i = 0; i < this.cells.length; i++) {
			if (this.cells[i].isMoving() || this.cells[i].isHidden()) {
				return true;
			}
		}
		for (int i = 0; i < this.animations.size(); i++) {
			if (((Animation) this.animations.elementAt(i)).isBlocking()) {
				return true;
			}
		}
		return false;
	}

	public void updateLogic() {
		// The swap ends on the first tick after its timer has run out.
		if (this.swapA >= 0 && this.swapTimer.update()) {
			this.swapA = this.swapB = -1;
		}
		// The queued explosions are counted first, then each one is taken from the front of the
		// queue.
		for (int n = this.explosions.size(); n > 0; n--) {
			final int center = ((Integer) this.explosions.elementAt(0)).intValue();
			this.explosions.removeElementAt(0);
			for (int row = -1; row <= 1; row++) {
				for (int col = -1; col <= 1; col++) {
					final int r = center / columns + row, c = center % columns + col;
					// Keeps only the eight neighbours that lie on the board: with 5 columns, an
					// explosion at 0 removes just 1, 5 and 6.
					if ((row != 0 || col != 0) && c >= 0 && c < columns && r >= 0
							&& r * columns + c < this.cells.length) {
						this.remove(this.cells[r * columns + c]);
					}
				}
			}
		}
		for (int i = 0; i < this.cells.length; i++) {
			final Actor cube = this.cells[i];
			final int state = cube.getState();
			// handleEvent returns true once the cube has finished its state, and the cube then
			// comes to rest.
			if (state != 0 && cube.handleEvent(state)) {
				cube.onStateChange(0);
				if (state == 1) {
					// A finished vanish empties the cube; a finished drop ends the fall by setting
					// it above 100.
					cube.advance();
					this.dirty |= cube.isHidden();
				} else {
					cube.fall(101);
				}
			}
		}
		// Refills only while no drop is under way. dirty stays set only if some column has a hole
		// that could not step because a cube in that column is still moving.
		if (this.dirty && this.inFlight == 0) {
			this.dirty = false;
			for (int col = 0; col < columns; col++) {
				this.dirty |= this.dropColumn(col);
			}
		}
		// Works on a copy, because an update may add or remove animations while the list is being
		// walked.
		final Animation[] list = new Animation[this.animations.size()];
		this.animations.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			// Skips those that an earlier one dropped, as a new game does.
			if (this.animations.contains(list[i]) && list[i].update()) {
				this.animations.removeElement(list[i]);
			}
		}
	}

	/**
	 * One refill step of a column at rest: the cubes above its lowest hole drop one row and a fresh
	 * cube drops in at the top. Returns true when the column has a hole but is still moving.
	 */
	private boolean dropColumn(final int col) {
		int hole = -1;
		boolean moving = false;
		// Walks the column from top to bottom, so hole ends up as the lowest empty cell.
		for (int i = col; i < this.cells.length; i += columns) {
			moving |= this.cells[i].isMoving();
			if (this.cells[i].isHidden()) {
				hole = i;
			}
		}
		if (hole < 0 || moving) {
			return hole >= 0;
		}
		final Actor empty = this.cells[hole];
		// Each cell from the hole upward takes the cube above it, which drops one row, and the
		// emptied actor goes to the top row to drop in. Example with 5 columns and 4 rows, column
		// 2, hole at 12: the cube from 7 moves to 12, the cube from 2 moves to 7, and the empty
		// actor goes to 2.
		for (int i = hole; i >= columns; i -= columns) {
			this.onCellMoved(i, this.cells[i - columns]);
			if (!this.cells[i].isHidden()) {
				this.drop(this.cells[i], 3);
			}
		}
		this.onCellMoved(col, empty);
		empty.restart();
		this.drop(empty, 6);
		return false;
	}

	private void drop(final Actor cube, final int state) {
		// The fall starts at 0 percent, and each drop counts as in flight until onCubeLanded.
		cube.onStateChange(state);
		cube.fall(0);
		this.inFlight++;
	}

	public int getFocusIndex() {
		return this.focus;
	}

	public void setSelected(final int index, final boolean on) {
		this.getCell(index).setHighlighted(on);
	}

	/** Arrows move the focus; FIRE touches the focused cube. */
	public void onKeyEvent(final int key, final int action) {
		// With no focus, focus is -1 and getCell gives null.
		final Cell cell = this.getCell(this.focus);
		Cell next = null;
		if (action == Canvas.FIRE) {
			if (cell != null) {
				this.onCellTouched(cell, true);
				this.onCellTouched(cell, false);
			}
		} else if (cell == null) {
			// The first arrow focuses the first cube.
			next = action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT
					|| action == Canvas.RIGHT ? this.getCell(0) : null;
		} else if (action == Canvas.UP) {
			next = this.above(this.focus);
		} else if (action == Canvas.DOWN) {
			next = this.below(this.focus);
		} else if (action == Canvas.LEFT) {
			next = this.leftOf(this.focus);
		} else if (action == Canvas.RIGHT) {
			next = this.rightOf(this.focus);
		}
		if (next != null) {
			// A step off the edge of the grid gives null and leaves the focus where it was.
			this.focus = next.getIndex();
		}
	}

	/** The cube under the point, or null. */
	private Cell cellAt(final int x, final int y) {
		// Below the grid the computed index passes the cell count, so getCell gives null there
		// too.
		if (x < baseX || y < baseY || x >= baseX + columns * cellWidth) {
			return null;
		}
		return this.getCell((y - baseY) / cellHeight * columns + (x - baseX) / cellWidth);
	}

	public void pointerPressed(final int mx, final int my) {
		final Cell cell = this.cellAt(mx, my);
		if (cell != null) {
			this.focus = cell.getIndex();
			this.onCellTouched(cell, true);
		}
	}

	public void pointerDragged(final int mx, final int my) {
		final Cell cell = this.cellAt(mx, my);
		if (cell != null) {
			this.onCellPressed(cell);
		}
	}

	public void pointerReleased(final int mx, final int my) {
		final Cell cell = this.cellAt(mx, my);
		if (cell != null) {
			this.onCellTouched(cell, false);
		}
	}

	public void keyPressed(final int key, final int action) {
		this.onKeyEvent(key, action);
	}

	public void keyReleased(final int key, final int action) {
	}

	public void keyRepeated(final int key, final int action) {
	}

	public void open(final int key, final int type, final Element element, final boolean onFocus) {
	}

	public void close() {
	}

	public void setBounds(final int x, final int y, final int width, final int height) {
	}

	public void setActive(final boolean active) {
	}

	public void destroy() {
	}

	public void tick() {
		this.updateLogic();
	}

	/** The cubes, clipped to the board, then the animations. */
	public void paint(final Graphics g) {
		g.setClip(baseX, baseY, baseWidth, baseHeight);
		// Frames of the slide still to go: 75 ms into a swap this is 75, so each swapped cube is
		// drawn halfway between its two cells. Without a swap, every cube draws from its own cell
		// and the offset is 0.
		final int left = SWAP_TIME - this.swapTimer.getFrame();
		for (int i = 0; i < this.cells.length; i++) {
			// A swapped cube slides from the other cell of the swap.
			final int from = i == this.swapA ? this.swapB : i == this.swapB ? this.swapA : i;
			final int dx = (cellX(from) - cellX(i)) * left / SWAP_TIME;
			final int dy = (cellY(from) - cellY(i)) * left / SWAP_TIME;
			g.translate(dx, dy);
			this.cells[i].paint(g);
			g.translate(-dx, -dy);
		}
		// The clip is reset so that animations such as score popups may draw outside the board.
		Resources.resetClip(g);
		final Animation[] list = new Animation[this.animations.size()];
		this.animations.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			list[i].paint(g);
		}
	}

	public int getScore() {
		return this.score;
	}

	public void setScore(final int score) {
		this.score = score;
	}

	public void addScore(final int points) {
		this.score += points;
	}

	public void saveState(final DataOutputStream stream) throws IOException {
		// Write order is columns, cell count, cell size, score, then each cube; loadState reads in
		// the same order.
		stream.writeInt(columns);
		stream.writeInt(this.cells.length);
		stream.writeInt(cellWidth);
		stream.writeInt(this.score);
		for (int i = 0; i < this.cells.length; i++) {
			this.cells[i].save(stream);
		}
	}

	public void loadState(final DataInputStream stream) throws IOException {
		columns = stream.readInt();
		final int count = stream.readInt();
		cellWidth = cellHeight = stream.readInt();
		this.score = stream.readInt();
		// Builds fresh cells for the stored count before each cube reads its own data.
		this.resetCells(count);
		for (int i = 0; i < count; i++) {
			this.cells[i].load(stream);
		}
	}

	/** Keeps the state in the record store game_cache. */
	public void saveGame() {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			this.saveState(new DataOutputStream(bytes));
		} catch (IOException e) {
			// A write failure is rethrown unchecked.
			throw new RuntimeException(e.toString());
		}
		Resources.writeRecord("game_cache", bytes.toByteArray());
	}

	public void loadGame() {
		final byte[] data = Resources.readRecord("game_cache");
		// Without a saved record the board stays as it is.
		if (data != null) {
			try {
				this.loadState(new DataInputStream(new ByteArrayInputStream(data)));
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
	}

	/** Draws in the colour of the variable style.name, in hex. */
	public static void setTextStyle(final String name) {
		// The variable holds the colour as hex digits and defaults to white when unset; a value
		// that is not hex makes parseInt throw.
		textColor = Integer.parseInt(Resources.getVar("style." + name, "FFFFFF"), 16);
	}

	public static void resetTextStyle() {
		textColor = 0xFFFFFF;
	}

	public static void drawNumber(final Graphics g, final int number, final int x, int y, int anchor) {
		final Font font = Resources.getFont("$header");
		g.setFont(font);
		g.setColor(textColor);
		// drawString takes no VCENTER.
		if ((anchor & Graphics.VCENTER) != 0) {
			// Moves y up half the font height and replaces the VCENTER bit with TOP. With a 20
			// pixel font, y 100 becomes 90 and the text's top is drawn there.
			y -= font.getHeight() >> 1;
			anchor += Graphics.TOP - Graphics.VCENTER;
		}
		g.drawString("" + number, x, y, anchor);
	}
}
