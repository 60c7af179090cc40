package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One ball cut from a sprite sheet of columns kinds by rows looks. Kinds 0 to 5 are the colours
 * and 6 is face down. States: 0 plain, 1 lit, 2 hit, -1 gone. A hit ball is drawn bursting once
 * and is then gone, so the burst keeps nothing in the Ball between draws.
 */
public final class Ball {

	private Image sheet;

	private int x, y;

	private int cellWidth, cellHeight;

	public int kind;

	private byte state;

	public Ball(Image sheet, int x, int y, int columns, int rows, int kind) {
		this.sheet = sheet;
		this.x = x;
		this.y = y;
		cellWidth = sheet.getWidth() / columns;
		cellHeight = sheet.getHeight() / rows;
		this.kind = kind;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Row 0 of the sheet is the plain look, row 1 lit and row 2 bursting.
	 */
	public void draw(Graphics g) {
		if (state == -1) {
			return;
		}
		g.setClip(x, y, cellWidth, cellHeight);
		g.drawImage(sheet, x - kind * cellWidth, y - state * cellHeight, 0);
		if (state == 2) {
			state = -1;
		}
	}

	public int width() {
		return cellWidth;
	}

	public int height() {
		return cellHeight;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
}
