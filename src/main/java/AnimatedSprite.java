/*
 * Cuts a sprite sheet into one image per column, each as tall as the whole sheet, and draws a
 * frame by drawing its column's strip shifted up so that the wanted row lands at the target point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends TiledSprite {

	private int frame;
	public Image[] frames;

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public AnimatedSprite(Image image) {
		super(image, image.getWidth(), image.getHeight());
	}

	public AnimatedSprite(Image image, int cellWidth, int cellHeight) {
		super(image, cellWidth, cellHeight);
	}

	protected void load(Image image, int frameWidth, int frameHeight) {
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();	
		 
		// Partial cells are dropped by integer division, so a 50-pixel-wide sheet with 16-pixel
		// frames gives 3 columns.
		columns = imageWidth / frameWidth;
		rows = imageHeight / frameHeight;
		cellWidth = frameWidth;
		cellHeight = frameHeight;
		
		// one full-height strip per column
		frames = new Image[columns];
		
		for (int i = 0; i < columns; i++) {
			try {
				Image newImage = Image.createImage(cellWidth, imageHeight);
				// Drawing the sheet shifted left by the column's offset copies just that column
				// into the strip's width.
				newImage.getGraphics().drawImage(image, -(i * frameWidth), 0, Graphics.LEFT | Graphics.TOP);
				frames[i] = newImage;
			} catch (Exception exception) { }
		}

		System.gc();
		
	}

	public void draw(Graphics graphics) {
		paintFrame(graphics, targetX - spacing, targetY - clipInset, cellWidth, cellHeight, frame);
	}

	protected void paintFrame(Graphics graphics, int x, int y, int width, int height, int cell) {
		// Maps a linear cell number onto the strips; with 4 columns, cell 6 gives strip 2 drawn
		// one cellHeight above y.
		int wc = cell % columns;
		int hc = cell / columns;
		
		graphics.drawImage(frames[wc], x, y - (hc * cellHeight), Graphics.LEFT | Graphics.TOP);
	}

}
