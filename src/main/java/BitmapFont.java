/*
 * Draws text with a fixed-width bitmap font: loadGlyphs cuts image 28 into 4-by-6 cells, charIndex
 * turns each character into a cell column, and drawText places one cell every 4 pixels. loadGlyphs
 * must run before drawText.
 */
import javax.microedition.lcdui.Graphics;

public class BitmapFont implements GameConstants
{
    private TiledSprite glyphSprite;

    public void loadGlyphs()
    {
    	try
    	{ 
    		glyphSprite = new TiledSprite(LockNLoadROW.instance.loadImage(28), 4, 6);
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
    private final byte[] charset = {
        65,66,67,68,69,70,71,72,73,74,75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 
        85, 86, 87, 88, 89, 90, 33, 63, 34, 39, 45, 95, 
        48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 46, 44, 42, 35, 60, 62, 91, 93, 47, 32
    };

    /**
     * Linear search over the 53 entries; a character missing from charset returns 52, the same
     * index as a space, so 'a' (97) gives 52.
     */
    private short charIndex(short ch)
    {
        for(short i=0; i < charset.length; ++i)
        {
            if(ch == charset[i]) return i;
        }
        return (short)(charset.length - 1);
    }
    
    public int measure(String text)
    {
    	return text.length() * 4;
    }

    public void drawText(Graphics g, int x, int y, String string, int anchor)
    {
        int spacing = 4;

        // Only these anchor values move x; for example "HI" centred at x=50 measures 8 and starts
        // at 46.
        if( anchor == Graphics.RIGHT || 
        		anchor == (Graphics.RIGHT|Graphics.TOP) ) 
        	x -= measure(string);        
        else if( anchor == Graphics.HCENTER || 
        		anchor == (Graphics.TOP|Graphics.HCENTER) ) 
        	x -= measure(string) >> 1;
        
        for(int i=0; i < string.length(); ++i)
        {
            short ch = (short)string.charAt(i);
            int n = charIndex(ch);
            // Spaces and unknown characters draw nothing but still advance x by the spacing.
            if(n != charset.length - 1)
            {
            	glyphSprite.setCell(n, 0);
            	glyphSprite.setTarget(x, y);
            	glyphSprite.draw(g);
            }
            x += spacing;
        }
    }
}
