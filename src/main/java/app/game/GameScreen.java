package app.game;

import board.Cell;
import board.TextStyle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import engine.ui.kit.core.Bonus;
import engine.ui.kit.core.Resources;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Match-three screen on an 8x8 grid. Each level has a score target and a limit of maxMoves swaps.
 */
public final class GameScreen extends TextStyle {

    /**
     * Recomputed in start as a third of the cell height.
     */
    static int animSpeed = 4;

    /** The cube the player has selected for swapping, -1 when none. */
    private int selected = -1;

    /** Animates the displayed score. */
    int displayedScore;

    /** Score multiplier, raised on every match and reset to 1 after a move. */
    private int multiplier = 1;

    /** Kept in the saved state. */
    private int savedValue;

    /** True once the board has been checked for possible moves. */
    private boolean needsCheck;

    /** Scene variables. */
    boolean paused;
    int level = 1, moveCount = 0, maxMoves = 60;
    Image multiplierImage;
    Image resultImage;
    CubeActor lastCell = null;
    Image overlayImage;
    int phase;
    boolean levelComplete;
    private int score, targetScore;
    private boolean gameOver, noCombos;

    /** Default positions, overridable from the configuration. */
    private int clearBarX = 312, clearBarY = 574,
                scoreX    = 298, scoreY    = 138,
                movesX     = 46, movesY    = 540,
                levelX    = 124, levelY    = 138,
                progressX  = 73, progressY = 537,
                progressWidth = 260, progressHeight = 7,
                gridX = 1, gridY = 150,
                gridWidth = Resources.screenWidth,
                gridHeight = gridWidth;

    /**
     * Helper method for the creation of cell actors.
     * @return Instance of the cell actor.
     */
     public final Cell createCell() {
          return new CubeActor(this);
     }

     /** Levels on which a bonus may be spawned. */
     static boolean isBonusLevel(int level) {
          return level == 1 || level == 2 || level == 4 || level == 6
                || level == 8 || level == 16;
     }

     public final void start() {
    	 paused = false;
    	 
          /** Game state vars. */
          phase = 1;
          levelComplete = false;

          /** Setup view. */
          Resources.loadMenu("$menu");
          Resources.showView(Resources.getVarInt("view.main"));
          movesX = Resources.getConfigInt("x.movenum", movesX);
          movesY = Resources.getConfigInt("y.movenum", movesY);
          clearBarX = Resources.getConfigInt("x.toclear", clearBarX);
          clearBarY = Resources.getConfigInt("y.toclear", clearBarY);
          scoreX = Resources.getConfigInt("x.score", scoreX);
          scoreY = Resources.getConfigInt("y.score", scoreY);
          levelX = Resources.getConfigInt("x.level", levelX);
          levelY = Resources.getConfigInt("y.level", levelY);
          progressX = Resources.getConfigInt("x.move", progressX);
          progressY = Resources.getConfigInt("y.move", progressY);
          progressWidth = Resources.getConfigInt("w.move", progressWidth);
          progressHeight = Resources.getConfigInt("h.move", progressHeight);
          gridX = Resources.getConfigInt("x.grid", gridX);
          gridY = Resources.getConfigInt("y.grid", gridY);
          gridWidth = Resources.getConfigInt("w.grid", gridWidth);
          gridHeight = Resources.getConfigInt("h.grid", gridHeight);

          /** Grid dimensions. */
          baseX = gridX; baseY = gridY;
          baseWidth = gridWidth; baseHeight = gridHeight;
          // Cell size is the grid height divided by the row count. A 240-pixel grid gives 30, and
          // any remainder is left unused.
          int rows = 8, cols = 8;

          /** Grid cell size. */
          int cellSize = gridHeight / rows;

          resetCells(0);                    // Reset cell array.
          displayedScore = getScore();      // No animations at start.
          gameOver = false;
          noCombos = false;
          targetScore = level;
          needsCheck = true;

          // A non-empty game.resume marks a saved game. pauseGame sets it and endGame clears it.
          if (Resources.getVar("game.resume", "").length() > 0) {
               /** We have a saved game. Don't create cells for it will be 
				*	loaded from storage.
				*/
               loadGame();
               // Makes the first update replay sparkles on exploded cubes.
               resumed = true;
          } else {
               createGrid(rows, cols, cellSize);
          }

          // Reads cellHeight only after the grid is created or loaded.
          animSpeed = cellHeight / 3;
          background = Resources.loadImage("/gamebg.png");
          multiplierImage = Resources.loadImage("/10x.png");
     }

     /**
      * Saves only while the game is running, so a finished game is never offered for resume.
      */
     public final void pauseGame() {
          if (!gameOver) {
               saveGame();
               Resources.setVar("game.resume", "true");
          }
     }

     static int identity(int value) {
          return value;
     }

     /**
      * Raises the target along with the level, and clears the score, move count and multiplier.
      */
     final void nextLevel() {
          /** Game state vars. */
          paused = false;
          phase = 1;
          gameOver = false;
          noCombos = false;
          level++;
          targetScore = level;
          score = 0;
          moveCount = 0;
          multiplier = 1;
     }

     public final void paint(Graphics g) {
          g.drawImage( background, 0, 0, Graphics.TOP | Graphics.LEFT );

          super.paint(g);

          Cell hoverCube = getCell(getFocusIndex());

          /** Frame around the hovered cell. */
          if (hoverCube != null && !levelComplete && !gameOver) {
               // Only the low 24 bits of the colour are used, so -1 draws white.
               g.setColor(-1);
               // The 1-pixel inset and the size less 3 keep the frame inside the cell.
               g.drawRect(cellX(hoverCube.getIndex()) + 1, cellY(hoverCube.getIndex()) + 1,
                     cellWidth - 3, cellHeight - 3);
          }

          /** Animated score. */
          if (displayedScore < getScore()) {
               // Catches up by at most 110 per frame and never overshoots. A gap of 105 gives +100
               // then +1; a gap of 5 gives +1.
               if (displayedScore + 100 < getScore()) {
                    displayedScore += 100;
               }
               if (displayedScore + 10 < getScore()) {
                    displayedScore += 10;
               } else {
                    displayedScore += 1;
               }
          }

          /** Paint selected cell. */
          if (selected >= 0) {
               g.setColor(255, 0, 0);
               g.drawRect(cellX(selected) + 1, cellY(selected)
                     + 1, cellWidth - 3, cellHeight - 3);
          }

          setTextStyle("green");
          // Clamping keeps the "to clear" number from going negative.
          if (score > targetScore) {
               // this shouldn't occur
               score = targetScore;
          } // for sanity sake
          int movesLeft = maxMoves - moveCount;
          if (movesLeft <= 0) {
               // this shouldn't occur
               movesLeft = 0;
          } // for sanity sake

          drawNumber(g, (targetScore - score), clearBarX, clearBarY,
                Graphics.HCENTER | Graphics.VCENTER);
          drawNumber(g, level, levelX, levelY, Graphics.BOTTOM | Graphics.RIGHT);
          drawNumber(g, displayedScore, scoreX, scoreY, Graphics.BOTTOM | Graphics.RIGHT);
          // With 3 or fewer moves left, the count blinks during play.
          if (movesLeft > 3 || levelComplete || gameOver
                || Resources.isBlinkOn()) {
               drawNumber(g, movesLeft, movesX, movesY,
                     Graphics.HCENTER | Graphics.VCENTER);
          }

          /** Progress bar. */
          resetTextStyle();
          // Width per move; the defaults give 260 / 60, about 4.33 pixels.
          float moveUnit = (float) progressWidth / maxMoves;

          // base unit + movenum * base unit
          float nextMoveWidth = moveUnit + ((moveUnit) * (moveCount) );
          float madeMovesWidth = moveUnit * (moveCount);
          // Clips to the inside of the bar's 1-pixel border.
          g.setClip(progressX + 1, progressY + 1, progressWidth - 2,
                progressHeight - 2);

          if (!levelComplete) {

               // On the last allowed move the coming segment blinks red.
               if (moveCount == maxMoves - 1) {
                    if (Resources.isBlinkOn()) {
                         g.setColor(255, 0, 0);
                         g.fillRect(progressX, progressY,
                               (int) nextMoveWidth, progressHeight);
                    }
               } else {
                    g.setColor(2381855);
                    g.fillRect(progressX, progressY,
                          (int) nextMoveWidth, progressHeight);
               }
          }

          // Drawn after the coming-move segment, so the moves already made paint over it.
          g.setColor(2948630);
          g.fillRect(progressX, progressY, (int) madeMovesWidth,
                progressHeight);
          // Restores the clip so the drawing that follows is not cut to the bar.
          Resources.resetClip(g);

          /** Level complete. */
          if (levelComplete) {
               resultImage = (Resources.loadImage("/levelcomplete.png"));
               // Centres the image on the screen.
               g.drawImage(resultImage, (Resources.screenWidth >> 1),
                     (Resources.screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
          } else if (gameOver) {
               // game over
               if (noCombos) {
                    resultImage = (Resources.loadImage("/nocombos.png"));
               } else {
                    resultImage = (Resources.loadImage("/gameover.png"));
               }
               g.drawImage(resultImage, (Resources.screenWidth >> 1),
                     (Resources.screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
          }

          /** Blinking border when few moves are left. */
          if (!gameOver && !levelComplete && movesLeft <= 3
                && Resources.isBlinkOn()) {
               g.setColor(255, 0, 0);
               g.drawRect(gridX, gridY, gridWidth - 1,
                     gridHeight - 1);
               g.setColor(196, 0, 0);
               g.drawRect(gridX + 1, gridY + 1, gridWidth - 3,
                     gridHeight - 3);
               g.setColor(128, 0, 0);
               g.drawRect(gridX + 2, gridY + 2, gridWidth - 5,
                     gridHeight - 5);
          }
     }

     /**
      * Set by beginSwap: A is the swap source and B the destination. They choose where a special
      * cube appears.
      */
     private int candidateB = -1, candidateA = -1;

     /**
      * Scores each settled cube in a run: 10 when bounced, 1 when exploded. A 4-run marks one cell
      * with specialKind 1 and a 5-or-longer run with 2. Clearing the candidates keeps later runs
      * from reusing them. The multiplier rises once per processed run. Sound failures are ignored.
      */
     private void processMatches(int[] pattern) {
          for (int m = 0; m < pattern.length; m++) {
               CubeActor cube = (CubeActor) getCell(
                     pattern[m]);
               if (!cube.isMoving()) {
                    if (cube.bounced) {
                         score += 10;
                    } else if (cube.exploded) {
                         score += 1;
                    }
               }
          }
          /** Special cube kinds: 1 = 4 match, 2 = 5 match. */
          if (pattern.length == 4) {
               int index = pickCell(pattern);
               if ((!((CubeActor) getCell(index)).isMoving())) { // basically;
                    // don't affect animated cubes
                    ((CubeActor) getCell(index)).specialKind = 1;
               }
               candidateA = candidateB = -1;
          }
          if (pattern.length >= 5) {
               int index = pickCell(pattern);
               if ((!((CubeActor) getCell(index)).isMoving())) { // basically;
                    // don't affect animated cubes
                    ((CubeActor) getCell(index)).specialKind = 2;
               }
               candidateA = candidateB = -1;
          }
          removeCells(pattern);
          multiplier++;

          if (Resources.isSoundOn()) {
               try {
                    playMatchSound();
               } catch (Exception e) {
               }
          }
     }

     /** Determine which cell is a candidate. The candidates always come from
      * the beginSwap method. That's where the cell values are established.
      * @param pattern The cell pattern to use as the basis.
      * @return The candidate cell index.
      */
     private int pickCell(final int[] pattern) {
          // Prefers the destination cell, then the source, when it is in the run. Otherwise it
          // takes the second cell, or the third for runs of 5 or more, so the pattern needs at
          // least 2 (or 3) cells.
          if (candidateB != -1) {
               for (int i = 0; i < pattern.length; i++) {
                    if (candidateB == pattern[i]) {
                         return candidateB;
                    }
               }
          }
          if (candidateA != -1) {
               for (int i = 0; i < pattern.length; i++) {
                    if (candidateA == pattern[i]) {
                         return candidateA;
                    }
               }
          }
          if (pattern.length >= 5) {
               return pattern[2];
          }
          return pattern[1];
     }

     /** A cell swap is about to begin.
      * @param first The first cell to swap.
      * @param second The second one.
      */
     private void beginSwap(final int first, final int second) {
          // A false needsCheck makes updateLogic run the possible-move check once the board
          // settles.
          this.needsCheck = false;
          // No move is counted when trySwap found an exploded cube in a run, because it then
          // cleared matchPending.
          if (matchPending) {
               ++this.moveCount;
          }
          candidateB = second;
          candidateA = first;
          animateSwap(first, second);
     }


     /**
      * Swap by dragging from the focused cell onto another. Setting selected to -2 makes the next
      * onCellTouched only reset state, swallowing the touch that ends the drag.
      */
     public final void onCellPressed(Cell cell) {
          if (isBusy()) {
               return;
          }
          int cellIndex = getFocusIndex();
          // Two cells can be swapped with drag events.
          if (!swapping && cellIndex != -1 &&
                cell.getIndex() != cellIndex) {
               swapping = true;
               getCell(cellIndex).setHighlighted(false);
               cell.setHighlighted(false);
               if (trySwap(cellIndex, cell.getIndex())) {
                    beginSwap(cellIndex, cell.getIndex());
               } else {
                    Resources.playSound("snd.error");
               }
               selected = -2;
          }
     }

     /** Returns true if special cell exists in the pattern.
      * @param pattern The cell indices to look at.
      * @return true if one of the cells has exploded. */
     private boolean hasSpecialCell(int[] pattern) {
          for (int i = 0; i < pattern.length; i++) {
               if (((CubeActor) getCell(pattern[i])).exploded) {
                    return true;
               }
          }
          return false;
     }

     /** Attempts a swap.
      * @param source The swap source.
      * @param dest The swap destination.
      * @return A pseudo-swap looking for valid matches.
      */
     private boolean trySwap(int source, int dest) {
          // matchPending starts true and is cleared when a found run contains an exploded cube.
          boolean result = false;
          matchPending = true;
          int[] rows;
          int[] cols;
          Cell neighbor = above(source);
          // Only the four orthogonal neighbours count. Each test reassigns neighbor, and && binds
          // tighter than ||.
          if (neighbor != null && neighbor.getIndex() == dest
				|| ((neighbor = below(source)) != null && neighbor.getIndex()
					== dest) || ((neighbor = leftOf(
						source)) != null && neighbor.getIndex()
						== dest) || ((neighbor = rightOf(source))
							!= null && neighbor.getIndex()
							== dest)) {
               // A trial swap that checks for runs of 3 or more through both cells. The values are
               // swapped back, so the board is unchanged when this returns.
               swapValues(source, dest);

               if ((rows = rowMatch(source)).length >= 3) {
                    result = true;
                    if (hasSpecialCell(rows)) {
                         matchPending = false;
                    }
               }
               if ((cols = columnMatch(source)).length >= 3) {
                    result = true;
                    if (hasSpecialCell(cols)) {
                         matchPending = false;
                    }
               }
               if ((rows = rowMatch(dest)).length >= 3) {
                    result = true;
                    if (hasSpecialCell(rows)) {
                         matchPending = false;
                    }
               }
               if ((cols = columnMatch(dest)).length >= 3) {
                    result = true;
                    if (hasSpecialCell(cols)) {
                         matchPending = false;
                    }
               }

               /** Return cells to their original value. */
               swapValues(source, dest);
          }
          return result;
     }

     /** Selects a cell, or swaps it with the selected one.
      * @param cell The touched cell.
      * @param pressed Nothing is done while true. */
     public final void onCellTouched(Cell cell, boolean pressed) {
          if (isBusy()) {
               return;
          }
          // -2 is set by onCellPressed after a drag swap.
          if (selected == -2) { // this is weird, but needed hack.
               selected = -1;
               swapping = false;
               return;
          }
          // Acts only on release. Tapping the selected cell again deselects it; tapping another
          // tries a swap, and the selection is cleared either way.
          if (!pressed) {
               swapping = false;
               if (selected != -1) {
                    if (selected == cell.getIndex()) {
                         setSelected(cell.getIndex(), false);
                         selected = -1;
                         return;
                    }
                    getCell(selected).setHighlighted(false);
                    if (trySwap(selected, cell.getIndex())) {
                         beginSwap(selected, cell.getIndex());
                    } else {
                         Resources.playSound("snd.error");
                    }
                    selected = -1;
                    return;
               }
               selected = cell.getIndex();
               setSelected(cell.getIndex(), true);
          }
     }

	/** Shows a ScorePopup and adds its points.
	* @param points The base points, 2 for a normal cube and 1000 for an
	* exploded one.
	* @param cube The CubeActor which originates the popup.
     */
	private void showPopup(int points, CubeActor cube) 
	{
		// Base points times the current multiplier. 2 points at multiplier 3 give 6; 1000 at
		// multiplier 2 give 2000.
		points *= multiplier;

		ScorePopup popup = new ScorePopup(this);
		popup.show(points, cube);

		addScore(points);
	}

     /**
      * While idle, scans every cell for row and column runs. Popups are shown for the settled
      * cubes before the run is processed and removed.
      */
     public final void updateLogic() {
          super.updateLogic();
          if(!isBusy()) {
               for (int i = 0; i < getCellCount(); i++) {
                    int[] cols = columnMatch(i);
                    int[] rows = rowMatch(i);
                    /** Score popups, 1000 for an exploded cube. */
                    if (rows.length >= 3) {
                         int type = 2;
                         for (int m = 0; m < rows.length; m++) {
                              if ((!getCell(rows[m]).isMoving())) {
                                   // don't affect animated cubes
                                   if (((CubeActor) getCell(rows[m])).exploded) {
                                        type = 1000;
                                   }
                                   showPopup(type, (CubeActor) getCell(rows[m]));
                                   // Resets to 2 so only the exploded cube itself earns 1000.
                                   type = 2;
                              }
                         }
                    }
                    if (cols.length >= 3) {
                         int type = 2;
                         for (int m = 0; m < cols.length; m++) {
                              if ((!getCell(cols[m]).isMoving())) {
                                   // don't affect animated cubes
                                   if (((CubeActor) getCell(cols[m])).exploded) {
                                        type = 1000;
                                   }
                                   showPopup(type, (CubeActor) getCell(cols[m]));
                                   type = 2;
                              }
                         }
                    }

                    if (rows.length >= 3) {
                         processMatches(rows);
                    }
                    if (cols.length >= 3) {
                         processMatches(cols);
                    }

                    /** Explosion particle effect on a restored game. */
                    if (resumed) {
                         CubeActor cube = (CubeActor) getCell(
                               i);
                         if (cube.exploded
							  && (!cube.isMoving())) {
                              Sparkle sparkle = new Sparkle(this);
                              sparkle.launch(cube);
                         }
                    }

               }
               // Cleared after one full scan, so restored sparkles appear only once.
               resumed = false;

               /** Level cleared. */
               if (!isBusy() && hasReachedTarget()
                     && !hasPendingEffects()) {
                    LevelClear levelClear = new LevelClear(this);
                    levelClear.complete();
               }

               // Reaching the move limit ends the game only when the target is still missed.
               if (!isBusy() && moveCount >= maxMoves
                     && !hasReachedTarget()) {
                    endGame();
               }

               // Runs once per swap after the board settles. With no swap left that could make a
               // run, the game ends with noCombos set.
               if (!isBusy() && !needsCheck) {
                    needsCheck = true;

                    /** Match finder. */
                    boolean found = false;
                    for (int index = 0; index < getCellCount();
                          index++) {
                         if (canMatch(
                               above(index),
                               getCell(index))) {
                              found = true;
                              break;
                         }
                         if (canMatch(
                               leftOf(index),
                               getCell(index))) {
                              found = true;
                              break;
                         }
                         if (canMatch(
                               below(index),
                               getCell(index))) {
                              found = true;
                              break;
                         }
                         if (canMatch(
                               rightOf(index),
                               getCell(index))) {
                              found = true;
                              break;
                         }
                    }
                    if (!found) {
                         noCombos = true;
                         endGame();
                         return;
                    }

                    /** Spawn a bonus if allowed. */
                    if (isBonusLevel(level)
                          && score + 1 >= targetScore
                          && Bonus.pending() == 0) {
                         Bonus.spawn();
                    }

                    // The multiplier lasts for one move's chain of matches. The settled board is
                    // then saved.
                    multiplier = 1;
                    saveGame();
               }
          }
     }

     /** Checks if two cubes can combine.
      * @param neighbor The cube A (its ancestor).
      * @param cube The cube B (the hovered cube in this case).
      * @return true if the two cubes can be matched in a pseudo-swap.
      */
     private boolean canMatch(final Cell neighbor,
           final Cell cube) {
          boolean result = false;
          // Tries a row run first, and a column run only when that fails. A missing neighbour at
          // the edge gives false.
          if (neighbor != null && !(result = rowMatchAt(neighbor.getIndex(),
                cube).length >= 3)) {
               result = columnMatchAt(neighbor.getIndex(),
                     cube).length >= 3;
          }
          return result;
     }

     private void endGame() {
          // Clearing the marker and deleting the cache keep a finished game from being resumed.
          Resources.setVar("game.resume", "");
          Resources.setVar("game.no-resume", "true");

          gameOver = true;
          displayedScore = getScore();
          GameOverTask gameOverTask = new GameOverTask(this);
          gameOverTask.begin();

          Resources.deleteStore("game_cache");
     }

     private boolean hasReachedTarget() {
          return score >= targetScore;
     }

     public final void saveState(DataOutputStream stream) throws IOException {
          // The order written must match loadState exactly, after the base state. displayedScore,
          // gameOver and noCombos are not stored.
          super.saveState(stream);

          /** Specific variables for this screen. */
          stream.writeInt(selected);
          stream.writeInt(multiplier);
          stream.writeInt(savedValue);
          stream.writeBoolean(paused);
          stream.writeInt(level);
          stream.writeInt(moveCount);
          stream.writeInt(maxMoves);

          stream.writeInt(phase);
          stream.writeBoolean(levelComplete);
          stream.writeInt(score);
          stream.writeInt(targetScore);
          stream.writeBoolean(needsCheck);
     }

     public final void loadState(DataInputStream stream) throws IOException {
          super.loadState(stream);

          /** Specific variables for this screen. */
          selected = stream.readInt();
          multiplier = stream.readInt();
          // Displays the loaded score at once, with no count-up.
          displayedScore = getScore();
          savedValue = stream.readInt();
          paused = stream.readBoolean();
          level = stream.readInt();
          moveCount = stream.readInt();
          maxMoves = stream.readInt();

          phase = stream.readInt();
          levelComplete = stream.readBoolean();
          score = stream.readInt();
          targetScore = stream.readInt();
          needsCheck = stream.readBoolean();
     }

     public final void onCellMoved(int index, Cell cell) {
          super.onCellMoved(index, cell);
     }

     public final void onKeyEvent(int key, int action) {
          super.onKeyEvent(key, action);
     }

     private boolean swapping  = false;
     private boolean matchPending = false;

    /** Set when a saved game was restored, cleared after the first update. */
    private boolean resumed = false;

	 private Player	matchPlayer;
	 private int				soundState;

     /** Plays the match sound. */
     private void playMatchSound() throws IOException, MediaException {
          // The first call creates a player for /match.wav and sets soundState to 3. Later calls
          // restart that player. Errors reach processMatches, which ignores them.
          if(soundState == 3 && matchPlayer != null) {
          	matchPlayer.start();
               return;
          }
          
          matchPlayer = Manager.createPlayer( getClass()
				.getResourceAsStream( "/match.wav" ),
					"audio/x-wav");
          matchPlayer.start();
          soundState = 3;
     }

    private Image    background;

}
