import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Primary gameplay canvas */
public class GameCanvas extends Canvas implements GameConstants {
  /** Map tile sheet */
  public AnimatedSprite tileSprite;
  /** Tracks frames per second */
  public FrameCounter fpsCounter = new FrameCounter();
  /** Tracks frames per second */
  public class FrameCounter {
    long windowStart = 0L;
    int frames = 0;
    int fps = frames;
    /** Register a painted frame */
    public void countFrame() {
      long time = System.currentTimeMillis();
      // Every 1000 ms the count for the window just ended is published as fps and the counter
      // restarts. The frame that opens a window is not counted, so fps is one lower than the
      // frames actually painted.
      if (time - windowStart >= 1000L) {
        windowStart = time;
        fps = frames;
        frames = 0;
      } else {
        frames++;
      }
    }
  }
  /** Level being played */
  public Level level;
  /** Current game state */
  public Board state;
  /** In-game text rendering */
  public BitmapFont textRenderer = new BitmapFont();
  /** Top level user menu */
  public MenuScreen menu;
  /** Persistent game settings */
  public GameSettings settings;
  /** Font used to draw text */
  public Font font;
  /** Current screen being displayed */
  public int screen;
  /** Pause flag */
  public boolean paused = false;
  /** Screen dimensions */
  public static int screenWidth, screenHeight;
  /** Currently held key */
  public int keyCode;
  /** Most recent key pushed */
  public int lastKey;
  /** Current level being played */
  public int levelIndex;
  /** Strings for all languages */
  public TextTable strings = new TextTable();
  /** Current language */
  public int languageIndex = 0;
  /** Current loaded image */
  private Image loadedImage;
  /** Time the load sequence started */
  private long loadStartTime;
  /** Loading phase for sequential loads */
  private byte loadPhase = 0;
  /** Last time the player fired */
  public long lastShotTime = 0L;
  /** Wrapped lines of the current message */
  private String[] lines;
  /** Height of lines of text */
  public int lineHeight;
  /** Fire configuration - 0=HOLD, 1=TAP, 2=TOGGLE */
  public byte fireMode;
  /** Flag for continuous fire */
  public boolean firing;
  /** Number of frames the held beam has been firing */
  public byte fireHeld = 0;
  /** Time after which the level message is shown */
  public long introMessageTime = 0L;
  /** Set while the level message is still pending */
  public boolean waitingForStart = true;
  /** Flag the end state */
  public boolean gameOver = false;
  /** Level index reached by completing the previous level */
  public int levelReached = 0;
  /** A game left through the in-game menu or a pause is saved, so the menu offers Resume */
  public boolean canResume = false;
  /** Flag if music is enabled */
  public boolean musicOn = true;
  /** Difficulty the level was started with */
  public byte levelDifficulty;
  /** Extra text string */
  public String statusText;
  /** Key 1, 2, 3 or UP currently being held */
  public boolean moveUpHeld = false;
  /** Key 7, 8, 9 or DOWN currently being held */
  public boolean moveDownHeld = false;
  /** Key 1, 4, 7 or LEFT currently being held */
  public boolean moveLeftHeld = false;
  /** Key 3, 6, 9 or RIGHT currently being held */
  public boolean moveRightHeld = false;
  /** Key code 21 currently being held */
  public boolean leftSoftKeyHeld = false;
  /** Key code 22 currently being held */
  public boolean rightSoftKeyHeld = false;
  /** STAR key currently being held */
  public boolean strafeLeftHeld = false;
  /** POUND key currently being held */
  public boolean strafeRightHeld = false;
  /** Key 5 or FIRE currently being held */
  public boolean actionHeld = false;
  /** Key 0 currently being held */
  public boolean changeWeaponHeld = false;
  /** Flag to change weapon in update */
  public boolean changeWeaponRequested = false;
  /** Requires saving possible status change */
  public boolean saveRequested = false;
  /** Set once the transition message has been drawn */
  public boolean introShown;
  /** Difficulty level */
  public static int difficulty = 1;
  /** HUD meter heights in pixels */
  public byte[] meterLevels = new byte[5];
  /** Starting X and Y location for the bar */
  public int hudX, hudY;
  /** HUD bar image */
  public TiledSprite hudSprite;
  /** Flag for screen is ready to paint */
  public boolean ready;
  /** Flag for being setup but not necessarily painted */
  public boolean running;
  /** Saved game read at start-up, before any level was loaded */
  private byte[] savedGame;

  /** Initialize canvas properties */
  public GameCanvas() {
    screenWidth = getWidth();
    screenHeight = getHeight();
    font = Font.getFont(0, 0, 8);
    lineHeight = font.getHeight();
    markReady();
  }

  public String getString(int id){
    return TextTable.lookup(languageIndex, id);
  }
  
  /** Save the game state
   * @param dos The stream to use for saving */
  public void save(DataOutputStream dos) throws Exception {
    if (level != null && state.player != null && level.tiles.length > 0) {
      level.save(dos);
      state.player.save(dos);
    } else if (savedGame != null) {
      // No level has been played since start-up: keep the game saved before
      dos.write(savedGame);
    }
  }
  
  /** Load the game state
   * @param dis The stream to use for loading */
  public void load(DataInputStream dis) throws Exception {
    if (level != null && state.player != null) {
      saveRequested = true;
      level.load(dis);
      state.player.load(dis);
    } else {
      // Read at start-up, before a level exists: kept until Resume loads it
      savedGame = new byte[dis.available()];
      dis.readFully(savedGame);
    }
  }
  
  /** Show a wrapped message box */
  public void showMessage(String message) {
    lines = wrapLines(message, screenWidth - 16, font);
    screen = 6;
  }
  /** Wrap lines at white space but no longer than the width given.
   * @param text Text to be wrapped
   * @param width Maximum width of one line of text
   * @param font Font object containing text width information
   * @return Array of wrapped lines */
  public static String[] wrapLines(String text, int width, Font font) {
    Vector words = new Vector();
    int textLength = text.length();
    int space = -1;
    int wordWidth = 0;
    int wordStart = 0;
    int numWords = 0;
    // An empty text never enters the loop, so it gives zero lines.
    String [] results = new String[0]; 
    try {
      for (int i = 0; i < textLength; i++) {
        if (text.charAt(i) == ' ') {
          space = i;
        }
        // This measures the text from the current line start up to, but not including, character
        // i.
        wordWidth = font.stringWidth(text.substring(wordStart, i));
        if (wordWidth > width || // the previous would be too wide
            i == textLength - 1) { // this is the last word
          // If the line has to break and no space has been seen since the line start, the line is
          // cut at the current character. A space at the very end is not used as a break point.
          if (space < 0 || space > i || i >= textLength - 1) {
            // no usable space to break on
            if (i == textLength - 1) i++; // this is last word, include all
          } else {
            // The break lands on the space, so the next line begins with that space character.
            i = space; // line too wide - break on last space
          }
          words.addElement(text.substring(wordStart, i));
          numWords++;
          wordStart = i;
          space = -1;
        }
      }
      results = new String[numWords];
      for (int i = 0; i < numWords; i++) {
        results[i] = (String)words.elementAt(i);
      }
    } catch (Exception e) {}
    return results;
  }

  /** Load the map tile sheet */
  public void loadTiles() {
    try {
      tileSprite = new AnimatedSprite(LockNLoadROW.instance.loadImage(5), 12, 12);
      System.gc();
    } catch (Exception e) {}
  }
 
  /** Start a level keeping the current difficulty */
  public void beginLevel(int levelIndex) {
    startLevel(levelIndex, levelDifficulty);
  }
  /** Start the given level: free the menu, load the level and reset the
   * player and the HUD meters. */
  public void startLevel(int levelIndex, byte levelDifficulty) {
    saveRequested = true;
    this.levelIndex = levelIndex;
    this.levelDifficulty = levelDifficulty;
    // Text 87 followed by the 1-based level number. For example, level index 0 shows as 1.
    statusText = getString(87) +
      " " + (1 + levelIndex);
    screen = 2;
    // The message screen is painted synchronously before the menu images are freed and the level
    // loads, so it stays visible during the slow load.
    repaint();
    serviceRepaints();
    // This dereferences menu, so startLevel needs a loaded menu. Afterwards menu is null until
    // showMenuScreen makes a new one.
    menu.unloadImages();
    menu = null;
    System.gc();
    // Setup to load
    state.viewWidth = GameCanvas.screenWidth;
    state.viewHeight = GameCanvas.screenHeight;
    level.loadLevel(levelIndex);
    state.reset();
    // This runs after state.reset() so that the player's reset position is the one recorded as the
    // level start.
    level.setStart(state.player.posX, state.player.posY);
    resetLevel();
    actionHeld = false;
    leftSoftKeyHeld = false;
    firing = false;
    fireHeld = 0;
    screen = 0;
    
    // The level's start message appears 2000 ms after load; updateGame checks this time.
    introMessageTime = System.currentTimeMillis() + 2000L;
    waitingForStart = true;
    gameOver = false;
    gcAndSleep(150);
    // Level index 9 is the last level; it gives the RED and GREEN cards and is the level where
    // updateGame runs the boss.
    if (levelIndex == 9) {
      state.player.cards[0] = state.player.cards[1] = true;
    }
  }
  /** Reset the HUD meters for the level */
  public void resetLevel(){
    updateMeter0();
    // The fill is current ammo scaled to 8 pixels against row 0 of ammoLimits for the current
    // weapon. A limit of 0 would throw here.
    updateMeter4(state.player.ammo[state.player.weapon], ammoLimits[0][state.player.weapon]);
    updateMeter2(0);
    updateMeter1(0);
    updateMeter3(state.player.lives);
  }
  /** Garbage collect and sleep for the given number of milliseconds */
  static void gcAndSleep(int msec) {
    System.gc();
    Runtime.getRuntime().gc();
    sleep(msec);
  }
  /** Sleep for the given number of milliseconds, ignoring interruption.
   * @param msec Milliseconds to sleep */
  static void sleep(int msec) {
    try {
      Thread.sleep(msec);
    } catch (InterruptedException e) {
    }
  }
  /** Draw upper case text with the bitmap font
    @param g Graphics screen to use for painting
    @param text String of text to be drawn
    @param x X position in pixels
    @param y Y position in pixels
    @param align Anchor flags
    @param highColor 24-bit Color 0xRRGGBB (not used by the bitmap font)
   */
  public void drawText(
      Graphics g, String text,
      int x, int y, int align,
      int highColor) {
    textRenderer.drawText(g, x, y, text.toUpperCase(), align);
  }
  /** Paint the screen with the correct method. */
  protected void paint(Graphics g) {
    g.setFont(font);
    try {
      switch (screen) {
        case 0: //GAME screen
          // Handle held keys
          updateInput();      
          // Move active characters
          state.player.step();
          level.updateEnemies();
          level.updateBullets();
          level.updateOverlays();
          // Doors and items at the player's cell, then the HUD meters
          if (state.player.energy > 0) {
            int column = state.player.centreColumn;
            int row = state.player.centreRow;
            level.openDoors(column, row, state.player.cards);
            level.pickUpItems(column, row);
            level.updateMeters();
          }
          // Level progress and messages
          updateGame();
          level.draw(g);
          try {
            // A failure while sorting or drawing sprites skips only the sprites; the rest of the
            // frame still paints.
            drawList(g, buildDrawList());
          } catch (Exception e) {}
          state.draw(g);
          level.drawOverlay(g);
          drawHud(g);
          break;
        case 1: //MENU SCREEN
          menu.paint(g);
          break;
        case 2: //MESSAGE SCREEN
          drawMessage(g);
          break;
        case 4: //Image Loader
          // See if the next load should begin yet
          if (System.currentTimeMillis() - loadStartTime > 600L) {
            if (loadPhase != 1) {
              // End the last image load, destroy the image
              loadedImage = null;
              // Go back to the main menu
              showMenuScreen();
              // This runs after showMenuScreen sets screen to 1, so the loader screen is not shown
              // again.
              state.clear();
              break;
            } else {
              // Load the image
              loadImage(1);
              level = new Level();
              state = new Board();
              initHud();
              textRenderer.loadGlyphs();
            }
          }
          // See if there is an image to draw
          if (loadedImage != null) {
            if (loadPhase == 1) {
              // WHITE screen for Loading
              g.setColor(0xffffff);
              g.fillRect(0, 0, screenWidth, screenHeight);
              g.setColor(0x000000);
              g.drawString(getString(42),
                  screenWidth >> 1, (screenHeight >> 1) + 20, Graphics.HCENTER | Graphics.TOP);
            } else {
              // BLACK background
              g.setColor(0x000000);
              g.fillRect(0, 0, screenWidth, screenHeight);
              g.setColor(0xffffff);
            }
            // Draw the image
            g.drawImage(loadedImage,
                screenWidth >> 1, (screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
            if (loadPhase != 1) {
              g.drawString(getString(40),
                  screenWidth >> 1, screenHeight - font.getHeight() - 1, Graphics.HCENTER | Graphics.TOP);
            }
          }
          break; // End LOADING STATE
        case 6: {//Level text/hint display
          // Key 5, FIRE or key code 21 dismisses the message. Firing is cleared so that the
          // dismissing press does not shoot.
          if (actionHeld || leftSoftKeyHeld) {
            leftSoftKeyHeld = false;
            actionHeld = false;
            firing = false;
            screen = 0;
          }
          // This needs lines to have been set by showMessage. The box is the lines' total height
          // plus 6, centred vertically. For example, 3 lines at 12 px give a 42 px box with top =
          // screenHeight/2 - 21.
          int len = lines.length;
          int y = len * lineHeight + 6;
          int top = (screenHeight >> 1) - (y >> 1);
          g.setColor(0x888888);
          g.fillRect(2, top, screenWidth - 4, y);
          for (int x = 0; x < lines.length; x++) {
            drawText(g, lines[x], screenWidth >> 1, top + 3 + x * lineHeight, Graphics.HCENTER | Graphics.TOP, 0xffffff);
          }
          g.setColor(0xffffff);
          g.drawRect(2, top, screenWidth - 5, y - 1);
          }//End Level Display hint text
          break; 
        case 7: {//Advancing to the next level
          saveRequested = true;
          // The first paint only draws the transition message and returns. The level loads on the
          // next paint, so the message is visible during the load.
          if(!introShown){
            drawMessage(g);
            introShown = true;
            break;
          }
          level.loadLevel(levelIndex);
          state.player.restart();
          canResume = false;
          // Store the progress settings
          settings.readFromGame();
          settings.save();
          actionHeld = false;
          leftSoftKeyHeld = false;
          firing = false;
          fireHeld = 0;
          gcAndSleep(100);
          introMessageTime = System.currentTimeMillis() + 2000L;
          waitingForStart = true;
          gameOver = false;
          screen = 0;
          }
          break;
        case 8: // Returning to menu after the last level
          if(!introShown){
            drawMessage(g);
            introShown = true;
            break;
          }
          // Returning to the menu so save first
          settings.readFromGame();
          settings.save();
          showMenuScreen();
          break;
      }
      // Only frames that finish without an exception are counted.
      fpsCounter.countFrame();
    } catch (Exception e) {}
    Runtime.getRuntime().gc();
  }

  public void resumeGame(){
    firing = false;
    showMenuScreen();
    // This opens the menu on its entry 3 sub-screen, the same as quitting from play.
    menu.menuIndex = 3;
    menu.screen = 3;
  }

  public void setKeyState(int keyCode, boolean isPressed) {
    switch (keyCode) {
      // Key codes 21 and 22 are device-specific codes handled directly, not standard Canvas
      // constants.
      case 21:
        leftSoftKeyHeld = isPressed;
        break;
      case 22:
        rightSoftKeyHeld = isPressed;
        break;
      case Canvas.KEY_POUND:
        strafeRightHeld = isPressed;
        break;
      case Canvas.KEY_STAR:
        strafeLeftHeld = isPressed;
        break;
      case Canvas.KEY_NUM0:
        changeWeaponHeld = isPressed;
        break;
      // The corner keys set both a vertical and a horizontal move flag, giving diagonal scrolling.
      case Canvas.KEY_NUM1:
        moveUpHeld = isPressed;
        moveLeftHeld = isPressed;
        break;
      case Canvas.KEY_NUM2:
        moveUpHeld = isPressed;
        break;
      case Canvas.KEY_NUM3:
        moveUpHeld = isPressed;
        moveRightHeld = isPressed;
        break;
      case Canvas.KEY_NUM4:
        moveLeftHeld = isPressed;
        break;
      case Canvas.KEY_NUM5: 
        actionHeld = isPressed;
        break;
      case Canvas.KEY_NUM6:
        moveRightHeld = isPressed;
        break;
      case Canvas.KEY_NUM7:
        moveDownHeld = isPressed;
        moveLeftHeld = isPressed;
        break;
      case Canvas.KEY_NUM8:
        moveDownHeld = isPressed;
        break;
      case Canvas.KEY_NUM9:
        moveDownHeld = isPressed;
        moveRightHeld = isPressed;
        break;
    }
  }
  /** Handle a key being pushed down */
  public void keyPressed(int keyCode) {
    // key codes 21 and 22 bypass the game action mapping
    if (keyCode != 21 && keyCode != 22) {
      switch (getGameAction(keyCode)) {
        case Canvas.UP:
          keyCode = Canvas.KEY_NUM2;
          break;
        case Canvas.DOWN:
          keyCode = Canvas.KEY_NUM8;
          break;
        case Canvas.LEFT:
          keyCode = Canvas.KEY_NUM4;
          break;
        case Canvas.RIGHT:
          keyCode = Canvas.KEY_NUM6;
          break;
        case Canvas.FIRE:
          keyCode = Canvas.KEY_NUM5;
          break;
      }
    }
    this.keyCode = keyCode;
    this.lastKey = keyCode;
    setKeyState(keyCode, true);
    // On the menu screen keys go only to the menu; firing flags change only when key 5/FIRE or
    // code 21 is held.
    if (screen == 1) {
      menu.onKey(keyCode);
    } else if (actionHeld || leftSoftKeyHeld) {
      switch (fireMode) {
        case 0: // Beam
          firing = true;
          // In beam mode each new press restarts the 10-frame burst.
          fireHeld = 0; // clear the count of held frames
          break;
        case 1: // Rapid
          firing = true;
          break;
        case 2: // Toggle
          // In toggle mode each press flips firing, so shooting continues with no key held.
          firing = !firing;
          break;
      }
    }
  }
  /** Handle a key being lifted up */
  public void keyReleased(int keyCode) {
    // keyCode is cleared on any release, even if another key is still held.
    this.keyCode = 0;
    if (keyCode != 21 && keyCode != 22) {
      switch (getGameAction(keyCode)) {
        case Canvas.UP:
          keyCode = Canvas.KEY_NUM2;
          break;
        case Canvas.DOWN:
          keyCode = Canvas.KEY_NUM8;
          break;
        case Canvas.LEFT:
          keyCode = Canvas.KEY_NUM4;
          break;
        case Canvas.RIGHT:
          keyCode = Canvas.KEY_NUM6;
          break;
        case Canvas.FIRE:
          keyCode = Canvas.KEY_NUM5;
          break;
      }
    }
    setKeyState(keyCode, false);
  }

  private void moveLeftTick(){
    // The view scrolls only when the player is within 35 px of the edge. The bottom threshold also
    // leaves room for the 30 px above the HUD.
    if (state.player.screenX <= 35) {
      level.scrollLeft(state.player.previousX - state.player.posX);
    }
  }

  private void moveRightTick(){
    if (state.player.screenX >= screenWidth - 35) {
      level.scrollRight(state.player.posX - state.player.previousX);
    }
  }

  private void moveUpTick(){
    if (state.player.screenY <= 35) {
      level.scrollUp(state.player.previousY - state.player.posY);
    }
  }

  private void moveDownTick(){
    if (state.player.screenY >= screenHeight - 35 - 30) {
      level.scrollDown(state.player.posY - state.player.previousY);
    }
  }
  /** Process held keys: scroll the view and handle firing. */
  public void updateInput() {
    // The player ticks only while alive; the movement and quit keys are still processed
    // afterwards.
    if (state.player.energy > 0) {
      state.player.tick();
    }
    // Movement
    if (strafeLeftHeld) {
      // Scroll depending on the direction the player is facing
      switch (state.player.facing) {
        case 0:
          moveLeftTick();
          break;
        case 1:
          moveLeftTick();
          moveUpTick();
          break;
        case 2:
          moveUpTick();
          break;
        case 3:
          moveLeftTick();
          moveDownTick();
          break;
        case 4:
          moveLeftTick();
          break;
        case 5:
          moveLeftTick();
          moveUpTick();
          break;
        case 6:
          moveDownTick();
          break;
        case 7:
          moveDownTick();
          moveLeftTick();
          break;
      }
    } else if (strafeRightHeld) {
      // Scroll depending on the direction the player is facing
      switch (state.player.facing) {
        case 0:
          moveRightTick();
          break;
        case 1:
          moveRightTick();
          moveDownTick();
          break;
        case 2:
          moveDownTick();
          break;
        case 3:
          moveRightTick();
          moveUpTick();
          break;
        case 4:
          moveRightTick();
          break;
        case 5:
          moveRightTick();
          moveDownTick();
          break;
        case 6:
          moveUpTick();
          break;
        case 7:
          moveUpTick();
          moveRightTick();
          break;
      }
    } else {
      // Left takes priority over right, and up over down, when both are held.
      if (moveLeftHeld) {
        moveLeftTick();
      } else if (moveRightHeld) {
        moveRightTick();
      }
      if (moveUpHeld) {
        moveUpTick();
      } else if (moveDownHeld) {
        moveDownTick();
      }
    }
    if (state.player.energy > 0) {
      boolean shooting = false;
      // Handle the firing mode
      switch (fireMode) {
        case 0:
          if (firing) {
            shooting = true;
            // In beam mode a press fires for 11 frames: it counts up to 10 and then stops by
            // itself.
            if (fireHeld < 10) {
              fireHeld++;
            } else {
              firing = false;
              fireHeld = 0;
            }
          } else {
            shooting = false;
          }
          break;
        case 1:
          shooting = firing;
          // In rapid mode one press gives one shot attempt, because firing is consumed here.
          firing = false;
          break;
        case 2:
          shooting = firing;
          break;
      }
      byte weapon = state.player.weapon;
      if (shooting) {
        // Check weapon firing rate
        long time = System.currentTimeMillis();
        // The fireIntervals entry for the weapon sets the minimum time between shots; presses
        // within that time are dropped.
        if (time - lastShotTime >= fireIntervals[weapon]) {
          lastShotTime = time;
          // Check for ammo
          if (state.player.ammo[weapon] > 0) {
            state.player.muzzleFlash = true;
            // Fire the new bullet
            state.fire((byte)0, state.player.facing,
                state.player.posX, state.player.posY, weapon);
            state.player.markFired();
          } else {
            // Running out of ammo stops firing and changes to the next weapon.
            firing = false;
            state.player.nextWeapon();
          }
        }
      }
      if (changeWeaponRequested || changeWeaponHeld) {
        firing = false;
        state.player.nextWeapon();
        changeWeaponHeld = false;
        changeWeaponRequested = false;
      }
    }
    // The right soft key leaves play for menu entry 3 from any screen that runs this step, even with
    // no energy.
    if (rightSoftKeyHeld) {
      statusText = "";
      screen = 2;
      firing = false;
      showMenuScreen();
      menu.menuIndex = 3;
      menu.screen = 3;
    }
  } // End basic movement
  
  /** Build the paint order of the player and enemies sorted by vertical
   * position. Odd entries are the player, even entries enemy indexes. */
  public byte[] buildDrawList(){
    byte[] order = new byte[1];
    order[0] = 0; // Add the player at origin 0
    byte[] enemies = level.visibleEnemies();
    int len = order.length + enemies.length;
    byte[] scrap = new byte[len];
    for(int i = 0; i < order.length; i++){
      // Index 0 of the paint order is the player; each enemy index n is stored as n*2 and the
      // player as 0*2+1, so the low bit tells them apart. For example, enemy 3 becomes 6 and the
      // player becomes 1.
      scrap[i] = (byte)((order[i] << 1) + 1);
    }
    for(int j = 0; j < enemies.length; j++){
      scrap[j+order.length] = (byte)(enemies[j] << 1);
    }
    // This is a selection sort by vertical position, so entries higher on screen are painted first
    // and lower ones overlap them. Each pass swaps in the smallest remaining Y and leaves the
    // entry in place when none is smaller.
    for(int i = 0; i < len; i++){
      int y, k = -1;
      y = ((scrap[i] & 1 ) == 1)?
        state.player.posY - 7: level.enemies[scrap[i] >> 1].originY;
      for(int j = i + 1; j < len; j++){
        int x =  ((scrap[j] & 1 ) == 1)?
        state.player.posY - ((state.player.finished)?0:7): level.enemies[scrap[j] >> 1].originY;
        if(y > x){
          y = x;
          k = j;
        }
      }
      if(k != -1){
        byte z = scrap[i];
        scrap[i] = scrap[k];
        scrap[k] = z;
      }
    }
    return scrap;
  }

  public void drawList(Graphics g, byte[] order){
    for(byte b: order){
      // The low bit picks the kind: 0 means an enemy at index b >> 1, 1 means the player. The byte
      // is signed, so enemy indexes of 64 or more would come out negative here.
      switch(b & 1){
        case 0:
          level.enemies[b >> 1].render(g);
          break;
        case 1:
          state.player.drawSelf(g);
          break;
      }
    }
  }

  /** Display the message screen */
  public void drawMessage(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    drawText(g, getString(40) +
        " " + statusText,
        screenWidth >> 1, screenHeight - font.getHeight() - 1,
        Graphics.HCENTER | Graphics.TOP, 0xffffff);
  }
  /** Load an image from ROW and push the results to the canvas */
  public void loadImage(int imageId) {
    try {
      loadedImage = LockNLoadROW.instance.loadImage(imageId);
    } catch (Exception e) {}
    // Enforce a minimum wait time
    loadStartTime = System.currentTimeMillis();
    loadPhase++;
  }
  /** Update level progress: show pending messages, check for the exit and
   * for the player's death. */
  public void updateGame() {
    // See if we should begin the level
    if (!level.cleared &&
        waitingForStart &&
        System.currentTimeMillis() - introMessageTime >= 0) {
      // Text ids 67 onward are level intro messages, one per level index.
      showMessage(getString(67 + levelIndex));
      waitingForStart = false;
    }
    // Check for reaching the level exit
    int sx = state.player.centreColumn;
    int sy = state.player.centreRow;
    int tx = level.exit[0];
    int ty = level.exit[1];
    // Reaching the exit means the player's bullet point lies inside the 2x2 cell range from
    // level.exit.
    if (sx >= tx &&
        sx <= tx + 1 &&
        sy >= ty &&
        sy <= ty + 1) {
      // Beat this level
      if(levelIndex < 9){
        screen = 7; //Post level display state
        introShown = false;
        levelIndex++;
        levelReached = levelIndex;
        statusText = getString(87) +
          " " + (1 + levelIndex);
      } else {
        //Show ending text
        screen = 8;
        introShown = false;
        statusText = "";
        canResume = false;
        gameOver = false;
      }
    }
    // Check for the end of the game
    if (gameOver) {
      canResume = false;
      settings.readFromGame();
      settings.save();
      showMenuScreen();
    } else if (state.player.state == 2) {
      showMessage(getString(65));
      gameOver = true;
      state.player.finished = true;
    }
    if(levelIndex == 9 && level.cleared && waitingForStart) {
      showMessage(getString(77));
      waitingForStart = false; 
    }
    if(levelIndex == 9){
      level.updateBoss();
    }

  }
  /** Show the menu screen */
  public void showMenuScreen() {
    if (menu == null) {
      menu = new MenuScreen();
      menu.layout();
    }
    menu.screen = 0;
    int index = 0;
    // Select the first entry, Resume, only while a game can be resumed
    if (!canResume) {
      index = 1;
    }
    menu.menuIndex = index;
    screen = 1;
  }

  public void initHud(){
    try {
      hudSprite = new TiledSprite(
          LockNLoadROW.instance.loadImage(0));
      // HUD Initialization
      hudX = (screenWidth >> 1) - 50;
      hudY = screenHeight - 9;
      hudSprite.setTarget(hudX + 37, hudY + 1);
    } catch (Exception e) {}
    System.gc();

  }

  public void drawHudBar(Graphics g) {
    int BAR_WIDTH = 64;
    g.setClip(0, 0, screenWidth, screenHeight);
    // Draw background
    g.setColor(palette[1]);
    g.fillRect(0, hudY, screenWidth, 9);
    // Draw main texture
    g.setColor(palette[2]);
    g.fillRect(hudX + 37, hudY, BAR_WIDTH, 9);
  }

  public void drawHud(Graphics g) {
    drawHudBar(g);
    for (int i = 0; i < 4; i++) {
      byte[] arr = weaponSlots[i];
      g.setColor((state.player.ammo[i] == 0) ?
          0x555555 : 0xddeeff);
      g.fillRect(hudX + arr[0], hudY + arr[1], arr[2], arr[3]);
    }
    hudSprite.draw(g);
    g.setClip(0, 0, screenWidth, screenHeight);
    for (int i = 0; i < 5; i++) {
      g.setColor(palette[4 + i]);
      // Each meter is 4 px wide at a 7 px pitch and filled upward from the bottom of an 8 px slot.
      g.fillRect(hudX + 3 + i * 7, hudY + 3 + 8 - meterLevels[i], 4, meterLevels[i]);
    }
    g.setColor(0xffffff);
    byte[] arr = weaponSlots[state.player.weapon];
    int x = hudX + arr[0];
    int len = arr[2] - 1;
    g.drawLine(x, hudY + 1, x + len, hudY + 1);
    g.drawLine(x, hudY + 9 - 1, x + len, hudY + 9 - 1);
    x = hudY - 15 + 1;
    for (int i = 0; i < 3; i++) {
      if (state.player.cards[i]) {
        level.cardIcons.setCell(i + 7, 0);
        level.cardIcons.setTarget((i << 2) - 2, x);
        level.cardIcons.draw(g);
      }
    }
    // Draw frame
    g.setClip(0,0,screenWidth, screenHeight);
    g.setColor(0xffffff);
    g.drawLine(hudX, hudY, hudX + 101 - 1, hudY);
    g.drawLine(hudX, hudY, hudX, hudY + 9);
    g.drawLine(hudX + 37, hudY, hudX + 37, hudY + 9);
    g.drawLine(hudX + 101 - 1, hudY, hudX + 101 - 1, hudY + 9);
  }

  public void updateMeter0() {
    // Energy 0-100 maps to 0-8 px. For example, 50 gives 4.
    meterLevels[0] = (byte) ((state.player.energy * 8) / 100);
  }

  public void updateMeter4(int ammo, int ammoLimit) {
    // ammoLimit must not be zero. For example, 10 of 20 gives 4 px.
    meterLevels[4] = (byte) ((ammo * 8) / ammoLimit);
  }

  public void updateMeter2(int missileAmmo) {
    meterLevels[2] = (byte) ((missileAmmo * 8) / 20);
  }

  public void updateMeter1(int beamAmmo) {
    meterLevels[1] = (byte) ((beamAmmo * 8) / 25);
  }

  public void updateMeter3(int lives) {
    // Lives are scaled against 50, so 50 lives fill all 8 px and fewer than 7 lives show nothing.
    meterLevels[3] = (byte) ((lives * 8) / 50);
  }
  /** Set as ready to paint */
  public void markReady(){
    ready = true;
  }
  /** Call handleTimer with default values */
  public void tick() {
    handleTimer(100, 100L);
  }
  /** Timer hook; does nothing */
  public void handleTimer(int action, long time) {
    if (running &&  ready) {
    }
  }
} // End GameCanvas.java
