import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal cells drawn one at a time by clipping to the cell and offsetting the whole
 * image.
 */
public class TiledSprite implements GameConstants {
   
	public Image image; // storage for original image
	public Image flippedImage; // storage for flip-mapped image

	public int imageWidth = 0; // dimensions of the passed image
	public int imageHeight = 0;

	public int flipMode = 0; // select which image to use, original or flipped

	public int columns = 0; // total number of columns in tilemap
	public int rows = 0; // total number of rows in the tilemap
  
	public int cellWidth = 0; // dimensions of an individual cell
	public int cellHeight = 0;
  
	public int[] columnOffsets; // pixel values of x column
	public int[] rowOffsets; // pixel values of y rows
	
	public int column = 0; // the currently selected tile column
	public int row = 0; // the currently selected tile row

	public int targetX = 0; // this sprite's draw position
	public int targetY = 0;
  
	public int spacing = 0;
	public int clipInset = 0; // subtracted from the draw position

	public void setFlipMode(int mode) { flipMode = mode; }
	public void setTarget(int posx, int posy) { targetX = posx; targetY = posy; }
	public void setCell(int cellColumn, int cellRow) { column = cellColumn; row = cellRow; }
	/**
	 * Frames run row by row; with 4 columns, frame 6 gives column 2, row 1.
	 */
	public void setFrame(int frameIndex) { column = frameIndex % columns; row = frameIndex / columns; }

	public int getImageHeight() { return imageHeight; }
	public int getImageWidth() { return imageWidth; }
  
	public TiledSprite(Image sourceImage)
	{
		// A single cell that covers the whole image.
		load(sourceImage, sourceImage.getWidth(), sourceImage.getHeight());
	}
  
	public TiledSprite(Image sourceImage, int tileWidth, int tileHeight)
	{
		load(sourceImage, tileWidth, tileHeight);
	}
  
	protected void load(Image sourceImage, int tileWidth, int tileHeight)
	{
		imageWidth = sourceImage.getWidth();
		imageHeight = sourceImage.getHeight();
		image = sourceImage;
		// Integer division drops partial cells; a 50 px wide sheet with 16 px tiles gives 3
		// columns, and the last 2 px are never drawn.
		columns = imageWidth / tileWidth;
		rows = imageHeight / tileHeight;
    
		cellWidth = tileWidth;
		cellHeight = tileHeight;
    
		columnOffsets = new int[columns];
		rowOffsets = new int[rows];
    
		for (int i = 0; i < columns; i++) columnOffsets[i] = i * tileWidth;
		for (int i = 0; i < rows; i++) rowOffsets[i] = i * tileHeight;
	}
	
	/**
	 * Any exception, such as a column or row outside the offset arrays, is swallowed, so that
	 * frame is simply not drawn.
	 */
	protected void draw(Graphics g)
	{
		try
		{
			drawCell(g,
					targetX - clipInset,
					targetY - clipInset,
					cellWidth,
					cellHeight,
					columnOffsets[column],
					rowOffsets[row]);
		}
		catch(Exception e)
		{
		}
	}
	
	protected void drawCell(Graphics g, int cellX, int cellY, int width, int height, int sourceX, int sourceY)
	{
		Image targetImage = image;
		
		// Mode 2 uses the mirrored sheet only when one has been set; otherwise it falls back to
		// the original.
		if ((flipMode == 2) && (flippedImage != null))
		{
			// use the flipped image rather than the original
			targetImage = flippedImage;
			// get the position in original image of flipped source
			sourceX = imageWidth - cellWidth - sourceX;
		}
		// The clip restricts drawing to one cell, so it has to come before drawImage; the clip is
		// left set afterwards.
		g.setClip(cellX, cellY, width, height);
		g.drawImage(targetImage, cellX - sourceX, cellY - sourceY, Graphics.TOP | Graphics.LEFT);
	}

}
