package board;

/**
 * One cell of the board.
 */
public interface Cell {

	int getIndex();

	void setHighlighted(boolean on);

	boolean isMoving();
}
