/*
 * Drives the menus as a small state machine: screen selects the page, menuIndex the highlighted
 * row, and menuItems holds each page's string ids. Page 0 leads to level choice (1), options (2)
 * and help (6), and page 1 leads to difficulty (4). Page 2 leads to the reset prompt (5), and page
 * 3 is the in-game menu. Before entering a page, onKey stores savedIndex and returnScreen, and
 * goBack restores them. layout must run before paint, because it sets the sizes used for drawing
 * and scrolling.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements GameConstants 
{
	public int menuIndex = 0;
	public int savedIndex = 0;
	public byte returnScreen = 0;
	public byte screen = 0;
	public int helpScroll;
	
	private boolean wrapAround = true;
	
	private int width;
	private int depth;
	
	private int numVisible;
	private int itemHeight; 
	
	private boolean paintCursor = true;
	
	private Image background = null;
	private Image logo = null;
	
	/**
	 * The menus contents, string table lookup ids
	 */
	private byte[][] menuItems = 
	{		
		{ 78, 0, 41, 3, 4, },
		{ 47, 5 },
		{ 83, 57, 5 },
		{ 4, 9, 41, 7, },
		{ 80 },
		{ 85, 86 },
	};
	
	/**
	 * level ranges from 0 to 9 and difficulty from 0 to 2; the left and right keys clamp both
	 * values to those ranges.
	 */
	private byte level = 0;
	private byte difficulty = 0;

	public GameCanvas getGame()
	{
		return LockNLoadROW.instance.canvas;
	}
	
	/**
	 * The font height must be nonzero, or numVisible divides by zero.
	 */
	public void layout()
	{
		width = getGame().screenWidth;
		depth = getGame().screenHeight;
		
		itemHeight = getGame().font.getHeight();
		numVisible = depth / itemHeight;
	}
	
	public MenuScreen()
	{
		screen = 0;		
		loadImages();
	}
	
	private String getText(int index) { return getGame().getString(index); }
	
	public void loadImages()
	{
		try
		{
			background = LockNLoadROW.instance.loadImage(3);
			logo = LockNLoadROW.instance.loadImage(6);
		}
		catch(Exception e) {}
	}
	
	public void unloadImages()
	{
		background = null;
		logo = null;
		
		// paint and drawMenu check both images for null, so drawing still works after an unload or
		// a failed load.
		System.gc();
	}
	
	public void onKey(int keyCode) 
	{
	switch ( keyCode )
	{
		// Key code 21 and key 5 both confirm the highlighted row.
		case 21:
		case Canvas.KEY_NUM5:
			switch (screen)
			{
				case 0:
					switch (menuIndex)
					{
					case 0:
						// The level is rebuilt from the stored levelIndex. The game screen is held
						// at 2 while settings.load restores the saved state, and it returns to 0
						// only after the start position and reset are applied.
						getGame().beginLevel(getGame().settings.levelIndex);
						getGame().screen = 2;
						getGame().settings.load();
						getGame().level.setStart(getGame().state.player.startX, getGame().state.player.startY);
						getGame().resetLevel();
						getGame().waitingForStart = false;
						getGame().screen = 0;
						break;
					case 1:
						screen = 1;
						savedIndex = menuIndex;						
						returnScreen = 0;
						level = 0; 
						// The label is rewritten by offset; for example level 3 shows string id
						// 50.
						menuItems[screen][0] = (byte) (47 + level);
						break;
					case 2:
						screen = 2;
						savedIndex = menuIndex;
						menuIndex = 2;						
						updateWeaponLabel();
						returnScreen = 0;
						break;
					case 3:
						screen = 6;
						savedIndex = menuIndex;
						menuIndex = 0;
						returnScreen = 0;
						helpScroll = 10;
						break;
					case 4:
						LockNLoadROW.quit();
						break;
					}
					break;
				case 1:
					switch (menuIndex)
					{
						case 0:
							// A level is only accepted once levelReached is at least that level; otherwise
							// the press is ignored and the screen shows LOCKED.
							if (level <= getGame().levelReached)
							{
								menuIndex = 0;
								screen = 4;						
								// Back from the difficulty page returns to page 0. It selects row
								// 0 if the game can resume and row 1 otherwise, the first row that
								// is drawn.
								savedIndex = getGame().canResume ? 0 : 1;
								returnScreen = 0;
							}
							break;
						case 1:
							goBack();
							break;
					}
					break;
				case 2:
					switch (menuIndex)
					{
					case 0:
						menuIndex = 1;
						screen = 5;
						savedIndex = 2;
						// goBack from the reset prompt lands on page 3 or page 0 with row 2
						// selected, depending on saveRequested.
						returnScreen = (byte) (getGame().saveRequested ? 3 : 0);
						break;
					case 1:
						// The fire mode cycles 0, 1, 2, 0, and the label follows it as ids 57 to
						// 59.
						getGame().fireMode = (byte) ((getGame().fireMode + 1) % 3);
						menuItems[screen][menuIndex] = (byte) (57 + getGame().fireMode);
						getGame().settings.readFromGame();
						break;
					case 2:
						goBack();
						break;
					}
					break;
				case 3:					
					switch (menuIndex)
					{
						case 0:
							getGame().canResume = true;
							getGame().settings.readFromGame();
							getGame().settings.saveAll();													
							LockNLoadROW.quit();
							break;
						case 1:
							getGame().canResume = true;
							getGame().settings.readFromGame();
							getGame().settings.saveAll();		
							screen = 0;
							menuIndex = 0;
							getGame().saveRequested = false;
							break;
						case 2:
							screen = 2;
							savedIndex = menuIndex;
							menuIndex = 2;							
							updateWeaponLabel();
							returnScreen = 3;
							break;
						case 3:
							// This row closes the menu and hands control back to the game,
							// dropping the menu images so they can be reclaimed.
							GameCanvas.difficulty = 2;
							unloadImages();
							getGame().menu = null;
							getGame().screen = 0;
							getGame().saveRequested = true;
							break;
					}
					break;
					
				case 4:
					getGame().startLevel(level, difficulty);
					break;
				case 5:
					switch (menuIndex)
					{
						case 0:
							getGame().levelReached = 0;							
							getGame().settings.readFromGame();
							getGame().settings.save();
							goBack();
							break;
						case 1:
							goBack();
							break;
					}
					break;
				case 6:
					screen = 0;
					menuIndex = 1;
					break;
			}
			break;
		// Key code 22 quits from page 0, returns to play from page 3 and steps back from any other
		// page.
		case 22:
			if (screen == 0)
			{
				LockNLoadROW.quit();
				return;
			}						

			if (screen == 3)
			{
				getGame().screen = 0;
				getGame().menu = null;
				getGame().rightSoftKeyHeld = false;
				return;
			}
			
			goBack();
			break;
		case Canvas.KEY_NUM2:
			moveUp();
			break;
		case Canvas.KEY_NUM8:
			moveDown();
			break;
		case Canvas.KEY_NUM4:
			if (screen == 1 && menuIndex == 0)
			{
				if (level > 0)
				{
					level--;
					menuItems[screen][menuIndex] = (byte) (47 + level);
				}				
			}
			else if (screen == 4)
			{
				if (difficulty > 0)
				{
					difficulty--;					
					menuItems[screen][0] = (byte) (80 + difficulty);
				}
			}
			break;
		case Canvas.KEY_NUM6:
			if (screen == 1 && menuIndex == 0)
			{
				if (level < 9)
				{
					level++;
					menuItems[screen][menuIndex] = (byte) (47 + level);
				}				
			}
			else if (screen == 4)
			{
				if (difficulty < 2)
				{
					difficulty++;					
					menuItems[screen][0] = (byte) (80 + difficulty);
				}
			}
			break;
	}
	}

	private void updateWeaponLabel() 
	{
		menuItems[screen][1] = (byte) (57 + getGame().fireMode);
	}
	
	public void paint(Graphics g) 
	{
		if (screen == 6)
		{
			wrapAround = false;
			drawHelp(g);
			return;
		}
		
		// Toggling on each paint makes the selected row alternate between grey and white.
		paintCursor ^= true;
		wrapAround = true;
		drawMenu(g);

		int itemH = itemHeight + 2;
		if (screen == 1)
		{
			// The rows are bottom-aligned. For example, with a depth of 208 and a font height of
			// 14, each row is 16 pixels tall, and two rows start at y=176.
			int y = depth - menuItems[screen].length * itemH;
			if (level > 0)
				getGame().drawText(g, "<", 2, y, Graphics.TOP | Graphics.LEFT, 0xffff00);
			if (level < 9)
				getGame().drawText(g, ">", width - 2, y, Graphics.TOP | Graphics.RIGHT, 0xffff00);
			getGame().drawText(g, getText(39) + "[" + (level + 1) + "/" + 10 + "]", width >> 1, 2, Graphics.TOP | Graphics.HCENTER, 0xffff00);
			// A level above levelReached shows a locked notice, and confirming it is ignored.
			if (level > getGame().levelReached)
				getGame().drawText(g, getText(66), width >> 1, depth >> 1, Graphics.TOP | Graphics.HCENTER, 0xaaaaaa);
		}
		else if (screen == 4)
		{
			int y = depth - menuItems[screen].length * itemH;
			if (difficulty > 0)
				getGame().drawText(g, "<", 2, y, Graphics.TOP | Graphics.LEFT, 0xffff00);
			if (difficulty < 2)
				getGame().drawText(g, ">", width - 2, y, Graphics.TOP | Graphics.RIGHT, 0xffff00);
			getGame().drawText(g, getText(79), width >> 1, 2, Graphics.TOP | Graphics.HCENTER, 0xffff00);
		}
		else if (screen == 5)
		{
			// The prompt text is wrapped to the screen width less 10 pixels and centred vertically
			// as a block.
			String[] lines = GameCanvas.wrapLines(getText(84), width - 10, getGame().font);
			for (int i = 0; i < lines.length; i++)
				getGame().drawText(g, lines[i], width >> 1, (depth >> 1) - (lines.length * itemH >> 1) + i * itemH, Graphics.TOP | Graphics.HCENTER, 0xffff00);
		}
		
		if (screen == 0 && logo != null)
		{
			g.setClip(0, 0, width, depth);
			g.drawImage(logo, width >> 1, 2, Graphics.HCENTER | Graphics.TOP);
		}		
	}
	
	public void drawMenu(Graphics g)
	{	
		g.setColor(0x000000);		
		g.fillRect(0, 0, width, depth);
		
		if (background != null)
		{
			g.setClip(0, 0, width, depth);
			g.drawImage(background, width - background.getWidth(), depth - background.getHeight(), 0);
		}

		g.setFont(getGame().font);
		int h = itemHeight + 2;
		
		int y = depth - menuItems[screen].length * h;
		int x = width >> 1;
		
		g.setColor(0x888888);
		// The highlight bar sits one pixel above the selected row and spans its full height.
		g.fillRect(1, y + menuIndex * h - 1, width - 2, h);
		
		int i = 0;
		// Item 0 is skipped on screen 0 while canResume is false, and moveUp and moveDown keep that
		// same lower bound.
		if (!getGame().canResume && screen == 0)
			i = 1;
		
		for (; i < menuItems[screen].length; i++)
			getGame().drawText(g, getText(menuItems[screen][i]), x, y + i * h, Graphics.TOP | Graphics.HCENTER, i == menuIndex && paintCursor ? 0xaaaaaa : 0xffffff);
	}
	
	/**
	 * This only goes back one level; the caller sets returnScreen and savedIndex before entering
	 * each page.
	 */
	public void goBack()
	{
		screen = returnScreen;
		menuIndex = savedIndex;
	}
	
	public void moveUp()
	{
		int i = 0;
		if (!getGame().canResume && screen == 0)
			i = 1;
		
		if (menuIndex > i)
			menuIndex--;
		else if (wrapAround)
			menuIndex = menuItems[screen].length - 1;
	}
	
	public void moveDown()
	{
		int end;
		// On the help page menuIndex is a scroll offset. With 12 visible lines it stops at 17, so
		// the last string read is 10+11+17=38.
		if (screen == 6)
			end = 29 - numVisible;
		else
			end = menuItems[screen].length - 1;
		if (menuIndex < end)
			menuIndex++;
		else if (wrapAround)
			menuIndex = !getGame().canResume && screen == 0 ? 1 : 0;
	}
	
	public void drawHelp(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, width, depth);

		for (int i = 0; i < numVisible; i++)
		{
			// Each visible line reads a consecutive string id starting at helpScroll plus the
			// scroll offset.
			String line = getText(helpScroll + i + menuIndex).toUpperCase();
			getGame().textRenderer.drawText(g, width >> 1, 2 + i * itemHeight, line, Graphics.HCENTER);
		}
	}
};
