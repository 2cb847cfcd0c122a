/*
 * Draws the level summary view: a title image, then three banners showing the level.score,
 * level.next and level.clear vars, then a "Game Saved!" message with a black outline under the
 * last banner that disappears after a while. open loads every image that paint uses, so it must
 * run before paint. Most View callbacks here do nothing.
 */
package app.game;

import board.TextStyle;
import engine.ui.kit.core.Resources;
import framework.app.core.base.View;
import framework.ui.widget.Element;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelInfoScreen implements View {

	private Image titleImage;
	private Image nextImage;
	private Image clearImage;
	private Image scoreImage;
	private Image numberBox;
	private int   messageY;
	/**
	 * Counts ticks since open; tick resets it and hides the message once it reaches 60, so the
	 * message shows for about the first 60 ticks, and only open turns it back on.
	 */
	private int   blinkTimer;
	private boolean blinkOn;
	private String message = "Game Saved!";
	
	public LevelInfoScreen() {
		// Every paint overwrites messageY with the bottom edge of the last banner.
		this.messageY = 3;
	}
	
	public void setActive(boolean active) {
	}

	public void tick() {
		if (blinkTimer >= 60){
			blinkTimer = 0;
			blinkOn = false;
		}
		blinkTimer++;
		
	}

	public void open(int key, int type, Element element, boolean onFocus) {
		this.titleImage = Resources.loadImage("/level_title.png");
		this.nextImage = Resources.loadImage("/nextlevel.png");
		this.clearImage = Resources.loadImage("/clearplanes.png");
		this.scoreImage = Resources.loadImage("/score.png");
		this.numberBox = Resources.loadImage("/numbox.png");
		blinkTimer = 0;
		blinkOn = true;
		
	}

	public void setBounds(int x, int y, int width, int height) {
	}

	public void keyPressed(int key, int action) {
	}

	public void keyReleased(int key, int action) {
	}

	public void keyRepeated(int key, int action) {
	}

	/**
	 * Draws the image centred at y, the number box right below it and the number in green at the
	 * box's vertical middle, then returns the y just below the box. Example: y 40, image 20 high,
	 * box 30 high gives the box at 60, the number centred at 75 and a return of 90.
	 */
	private int drawBanner(Graphics g, Image image, int y, final int number) {
		g.drawImage(image, Resources.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
		y += image.getHeight();
		g.drawImage(this.numberBox, Resources.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
		TextStyle.setTextStyle("green");
		TextStyle.drawNumber(g, number, Resources.screenWidth >> 1,
				y + (this.numberBox.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
		TextStyle.resetTextStyle();
		y += this.numberBox.getHeight();
		return y;
	}

	public void paint(Graphics g) {
		int y = 0;
		// The title is drawn from the left edge, while the banners are centred on the screen
		// width.
		g.drawImage(this.titleImage, 0, y, Graphics.TOP | Graphics.LEFT);
		y += this.titleImage.getHeight();
		y = this.drawBanner(g, this.scoreImage, y, Resources.getVarInt("level.score"));
		y = this.drawBanner(g, this.nextImage, y, Resources.getVarInt("level.next"));
		this.messageY = y = this.drawBanner(g, this.clearImage, y, Resources.getVarInt("level.clear"));
		
		if (blinkOn){
		g.setFont(Resources.getFont("$header"));
		g.setColor(0);
		// outline drawn by offsetting one pixel diagonally
		g.drawString(message, (Resources.screenWidth >> 1) - 1, this.messageY - 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString(message, (Resources.screenWidth >> 1) + 1, this.messageY + 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString(message, (Resources.screenWidth >> 1) - 1, this.messageY + 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString(message, (Resources.screenWidth >> 1) + 1, this.messageY - 1, Graphics.TOP | Graphics.HCENTER);
		// Dimmed views get a light grey fill instead of white.
		if (Resources.isDimmed()){
			g.setColor(196, 196, 196);
		}
		else
		{
			g.setColor(0xFFFFFF); 
		}
		g.drawString(message, Resources.screenWidth >> 1, this.messageY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void close() {
	}

	public void pointerPressed(int mx, int my) {
	}

	public void pointerReleased(int mx, int my) {
	}

	public void pointerDragged(int mx, int my) {
	}

	public void destroy() {
	}
}
