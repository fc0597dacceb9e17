import javax.microedition.lcdui.Graphics;

/**
 * A hit effect played once over an object: the cells of a sheet shown one per frame.
 */
public class Overlay {

	private TiledSprite sheet;
	private int frame = 0;

	public Overlay(TiledSprite sheet) {
		this.sheet = sheet;
	}

	public void draw(Graphics graphics, int x, int y) {
		// The sheet may be shared, so the flip mode is reset on every draw.
		sheet.setFlipMode(0);
		sheet.setFrame(frame);
		sheet.setTarget(x, y);
		sheet.draw(graphics);
	}

	/**
	 * Moves to the next cell; false once the last cell has been shown.
	 */
	public boolean advance() {
		frame++;
		// For example, a 4x1 sheet shows cells 0 to 3, and the fourth call returns false.
		return frame < sheet.columns * sheet.rows;
	}
}
