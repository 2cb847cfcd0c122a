package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A timed effect: done once its duration has passed since it started.
 */
public class Animation {

	private long    startTime;
	private int     duration;
	private int     frameCount = 1;
	private int     x, y;
	private boolean blocking;

	public void setDuration(final int ms) {
		this.duration = ms;
	}

	public void start() {
		this.startTime = System.currentTimeMillis();
	}

	private long elapsed() {
		return System.currentTimeMillis() - this.startTime;
	}

	public boolean update() {
		return this.elapsed() >= this.duration;
	}

	public void setFrameCount(final int count) {
		this.frameCount = count;
	}

	/** The share of the frames that the elapsed time makes, the last one once done. */
	public int getFrame() {
		if (this.elapsed() >= this.duration) {
			return this.frameCount - 1;
		}
		return (int) (this.elapsed() * this.frameCount / this.duration);
	}

	public void setX(final int x) {
		this.x = x;
	}

	public void setY(final int y) {
		this.y = y;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public void setBlocking(final boolean blocking) {
		this.blocking = blocking;
	}

	public boolean isBlocking() {
		return this.blocking;
	}

	public void paint(final Graphics g) {
	}
}
