import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level being played: its tile map, brushes and objects, and the view onto it. A point at map
 * (x, y) is on screen at x + scrollX - cameraX, y + scrollY - cameraY + hudHeight.
 *
 * Level files /level0.dat to /level9.dat are written as a DataOutputStream writes them:
 * byte columns, byte rows (map size in 12 px tiles); columns * rows bytes of tile ids, row by row
 * (0 to 7 floor, 8 to 15 block, 13 to 15 the RED, GREEN and BLUE doors); short startX, short
 * startY (player start, map pixels); byte exitColumn, byte exitRow; byte brushCount, then per
 * brush byte kind, byte variant, short x, short y (map pixels); byte objectCount, then per object
 * the record Enemy.load reads.
 */
public class Level implements GameConstants {

	public Enemy[] enemies = new Enemy[0];
	/** Column and row of the exit */
	public int[] exit = new int[2];
	public boolean cleared = false;
	public boolean paused = false;
	/** Tank, robot and main brain sheets */
	public TiledSprite[] animSprites = new TiledSprite[3];
	public TiledSprite staticSprite;
	public TiledSprite cardIcons;
	public TiledSprite sparkSprite;
	public TiledSprite fireSprite;
	public int hudHeight = 0;
	public int scrollX, scrollY, cameraX, cameraY;
	public int columns, rows;
	public byte[] tiles = new byte[0];

	private byte[] brushKinds = new byte[0], brushVariants;
	private short[] brushX, brushY;
	private Image[] brushes = new Image[11];
	/** Map cell of a locked door tile beside the player, -1 for none; its message shows only when this is -1 */
	private int lastDoor = -1;

	public Level() {
		try {
			animSprites[0] = new TiledSprite(load(25), 16, 16);
			animSprites[0].flippedImage = load(30);
			animSprites[1] = new TiledSprite(load(26), 16, 16);
			animSprites[1].flippedImage = load(31);
			animSprites[2] = new TiledSprite(load(27), 24, 24);
			staticSprite = new TiledSprite(load(7), 12, 12);
			cardIcons = staticSprite;
			fireSprite = new TiledSprite(load(12), 12, 12);
			sparkSprite = new TiledSprite(load(13), 12, 12);
			for (int i = 0; i < brushes.length; i++) brushes[i] = load(14 + i);
		} catch (Exception e) { }
		// Runs even when an image above failed to load; the swallowed exception leaves the
		// remaining sprites null.
		getCanvas().loadTiles();
	}

	private Image load(int imageId) throws Exception {
		return LockNLoadROW.instance.loadImage(imageId);
	}

	public GameCanvas getCanvas() {
		return LockNLoadROW.instance.canvas;
	}

	private int viewWidth() {
		return getCanvas().state.viewWidth;
	}

	/** The map is seen above the 9 px HUD bar */
	private int viewHeight() {
		return getCanvas().state.viewHeight - 9;
	}

	public void loadLevel(int index) {
		try {
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/level" + index + ".dat"));
			// Sizes are read as signed bytes, so each side of the map is 1 to 127 cells.
			columns = dis.readByte();
			rows = dis.readByte();
			tiles = new byte[columns * rows];
			dis.readFully(tiles);
			int startX = dis.readShort();
			int startY = dis.readShort();
			exit[0] = dis.readByte();
			exit[1] = dis.readByte();
			int count = dis.readByte();
			brushKinds = new byte[count];
			brushVariants = new byte[count];
			brushX = new short[count];
			brushY = new short[count];
			for (int i = 0; i < count; i++) {
				brushKinds[i] = dis.readByte();
				brushVariants[i] = dis.readByte();
				brushX[i] = dis.readShort();
				brushY[i] = dis.readShort();
			}
			// The object count is a signed byte too, which keeps every index within the byte that
			// visibleEnemies stores.
			enemies = new Enemy[dis.readByte()];
			for (int i = 0; i < enemies.length; i++) enemies[i] = new Enemy(dis);
			dis.close();
			cleared = false;
			paused = false;
			lastDoor = -1;
			Player player = getCanvas().state.player;
			player.startX = startX;
			player.startY = startY;
			// Drops the previous level's bullets before the view is centred on the new start.
			getCanvas().state.clear();
			setStart(startX, startY);
		} catch (Exception e) { }
	}

	/** Centres the view on (x, y), kept inside the map */
	public void setStart(int x, int y) {
		scrollX = scrollY = 0;
		// For example, a 176 px view on a 20-column map (240 px) with x 220 gives 132, kept to 240
		// - 176 = 64. When the map is narrower than the view, max is negative and the result is 0.
		cameraX = clamp(x - (viewWidth() >> 1), columns * 12 - viewWidth());
		cameraY = clamp(y - (viewHeight() >> 1), rows * 12 - viewHeight());
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, max));
	}

	/** Moves the view by (dx, dy) pixels, never past the map's edges */
	private void moveView(int dx, int dy) {
		// The view's left edge is cameraX - scrollX, so scrollX grows as the view moves left. For
		// example, cameraX 64, scrollX 0 and dx -4 gives an edge of 60 and scrollX 4.
		scrollX = cameraX - clamp(cameraX - scrollX + dx, columns * 12 - viewWidth());
		scrollY = cameraY - clamp(cameraY - scrollY + dy, rows * 12 - viewHeight());
	}

	public void scrollLeft(int d) { moveView(-d, 0); }
	public void scrollRight(int d) { moveView(d, 0); }
	public void scrollUp(int d) { moveView(0, -d); }
	public void scrollDown(int d) { moveView(0, d); }

	/** True when the rectangle overlaps a blocking tile or lies outside the map */
	public boolean isBlocked(int left, int top, int right, int bottom) {
		// right and bottom are inclusive, so a 12 px body at x passes x + 11.
		if (left < 0 || top < 0 || right >= columns * 12 || bottom >= rows * 12) return true;
		for (int r = top / 12; r <= bottom / 12; r++) {
			for (int c = left / 12; c <= right / 12; c++) {
				// Ids 8 and up block, and this includes the doors until openDoors turns them into
				// 0.
				if (tiles[r * columns + c] >= 8) return true;
			}
		}
		return false;
	}

	public void draw(Graphics g) {
		int width = GameCanvas.screenWidth, height = GameCanvas.screenHeight;
		g.setClip(0, 0, width, height);
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		AnimatedSprite sprite = getCanvas().tileSprite;
		int left = cameraX - scrollX, top = cameraY - scrollY;
		// Only the rows and columns inside the view are drawn. Each tile is clipped to its own
		// 12x12 cell, and the full clip is restored afterwards.
		for (int r = Math.max(0, top / 12); r < rows && r * 12 < top + viewHeight(); r++) {
			for (int c = Math.max(0, left / 12); c < columns && c * 12 < left + viewWidth(); c++) {
				int x = c * 12 - left, y = r * 12 - top + hudHeight;
				g.setClip(x, y, 12, 12);
				sprite.setFrame(tiles[r * columns + c]);
				sprite.setTarget(x, y);
				sprite.draw(g);
			}
		}
		g.setClip(0, 0, width, height);
	}

	/** Draws the brushes over the sprites */
	public void drawOverlay(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		for (int i = 0; i < brushKinds.length; i++) {
			// brushImageIds holds image ids, which start at 14, the first id loaded into brushes.
			Image image = brushes[brushImageIds[brushKinds[i]][brushVariants[i]] - 14];
			if (image != null) {
				g.drawImage(image, brushX[i] + scrollX - cameraX, brushY[i] + scrollY - cameraY + hudHeight,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** Indexes of the objects on screen */
	public byte[] visibleEnemies() {
		byte[] visible = new byte[enemies.length];
		int count = 0;
		for (int i = 0; i < enemies.length; i++) {
			// Updates every object's position as well, not only the visible ones, so callers rely
			// on this being called.
			enemies[i].updatePosition();
			if (enemies[i].isOnScreen()) visible[count++] = (byte) i;
		}
		byte[] result = new byte[count];
		System.arraycopy(visible, 0, result, 0, count);
		return result;
	}

	public void updateEnemies() {
		long now = System.currentTimeMillis();
		for (int i = 0; i < enemies.length; i++) {
			Enemy enemy = enemies[i];
			// The main brain, type 13, is left out of this update.
			if (enemy.type == 13) continue;
			if (enemy.tryRevive()) {
				enemy.update();
			} else {
				enemy.clearHitIfExpired(now);
				enemy.bob();
			}
		}
	}

	/**
	 * Moves the bullets one step at a time, so none passes through a body, and applies their hits.
	 */
	public void updateBullets() {
		Board board = getCanvas().state;
		Player player = board.player;
		for (int i = 0; i < Board.MAX_BULLETS; i++) {
			int kind = board.bulletKind[i];
			// The bullet moves one shortDirections step at a time, bulletSteps[kind] times, and
			// stops once it dies, so it hits at most one thing.
			for (int s = 0; board.bulletActive[i] && s < bulletSteps[kind]; s++) {
				int x = board.bulletX[i] += shortDirections[board.bulletDir[i]][0];
				int y = board.bulletY[i] += shortDirections[board.bulletDir[i]][1];
				// A single point is tested, and leaving the map counts as blocked.
				if (isBlocked(x, y, x, y)) {
					board.bulletActive[i] = false;
				} else if (board.bulletOwner[i] == 0) {
					for (int j = 0; j < enemies.length && board.bulletActive[i]; j++) {
						Enemy enemy = enemies[j];
						// Player shots hit only types 11 and up that still have health; items and
						// dead objects let the bullet pass.
						if (enemy.type >= 11 && enemy.health > 0 && player.contains(x, y, enemy.originX,
								enemy.originY, enemy.originX + enemy.width, enemy.originY + enemy.height)) {
							enemy.health = Math.max(0, enemy.health - bulletDamages[kind]);
							// Stamps the moment of death, from which its return is timed.
							if (enemy.health == 0) enemy.lastHitTime = System.currentTimeMillis();
							// Kind 3 shows fire and every other kind shows a spark.
							enemy.overlay = new Overlay(kind == 3 ? fireSprite : sparkSprite);
							board.bulletActive[i] = false;
						}
					}
				} else if (player.energy > 0 && player.contains(x, y, player.posX, player.posY,
						player.posX + 11, player.posY + 11)) {
					player.energy = Math.max(0, player.energy - bulletDamages[kind]);
					board.bulletActive[i] = false;
				}
			}
		}
	}

	/** Advances each hit effect one frame and drops those that have run through */
	public void updateOverlays() {
		for (int i = 0; i < enemies.length; i++) {
			// advance runs before the test, so the effect is dropped after its last cell has been
			// drawn.
			if (enemies[i].overlay != null && !enemies[i].overlay.advance()) enemies[i].overlay = null;
		}
	}

	/**
	 * Opens a door beside the cell when its card is held; otherwise tells once which card it needs.
	 */
	public void openDoors(int column, int row, boolean[] cards) {
		int door = -1;
		for (int r = row - 1; r <= row + 1; r++) {
			for (int c = column - 1; c <= column + 1; c++) {
				if (r < 0 || c < 0 || r >= rows || c >= columns) continue;
				// Door ids 13 to 15 give 0 to 2, the index into cards; every lower id gives a
				// negative number and is skipped.
				int colour = tiles[r * columns + c] - 13;
				if (colour < 0) continue;
				if (cards[colour]) {
					// The door becomes floor tile 0. save writes the tiles, so an opened door
					// stays open.
					tiles[r * columns + c] = 0;
				} else if (door < 0) {
					door = r * columns + c;
					if (lastDoor < 0) {
						GameCanvas canvas = getCanvas();
						canvas.showMessage(canvas.getString(60) + " " + canvas.getString(61 + colour) + " "
								+ canvas.getString(64));
					}
				}
			}
		}
		// While a locked door stays beside the player, lastDoor stays set and the message does not
		// repeat. Stepping away resets it to -1.
		lastDoor = door;
	}

	/** Picks up the items at the centre of the cell */
	public void pickUpItems(int column, int row) {
		Player player = getCanvas().state.player;
		for (int i = 0; i < enemies.length; i++) {
			// Tests the centre of the cell; a negative result means nothing was taken.
			int type = enemies[i].hitTest(column * 12 + 6, row * 12 + 6);
			if (type >= 0 && type < 4) {
				// Adds ammoLimits[1][type], capped at ammoLimits[0][type]. For example, 20 rounds
				// of rifle ammo end at the limit of 25.
				player.ammo[type] = Math.min(player.ammo[type] + ammoLimits[1][type], ammoLimits[0][type]);
			} else if (type == 4) {
				player.energy = 100;
			} else if (type >= 7 && type <= 9) {
				// Types 7 to 9 are the RED, GREEN and BLUE cards, in that order.
				player.cards[type - 7] = true;
			}
		}
	}

	/** Pushes the player's energy, lives and ammo to the HUD */
	public void updateMeters() {
		GameCanvas canvas = getCanvas();
		Player player = canvas.state.player;
		canvas.updateMeter0();
		canvas.updateMeter3(player.lives);
		canvas.updateMeter4(player.ammo[player.weapon], ammoLimits[0][player.weapon]);
	}

	/** Clears the level once the main brain is destroyed */
	public void updateBoss() {
		for (int i = 0; i < enemies.length; i++) {
			// The cleared test makes this happen only once.
			if (enemies[i].type == 13 && enemies[i].health <= 0 && !cleared) {
				cleared = true;
				paused = true;
				getCanvas().waitingForStart = true;
			}
		}
	}

	public void save(DataOutputStream dos) throws Exception {
		dos.write(tiles);
		for (int i = 0; i < enemies.length; i++) {
			dos.writeInt(enemies[i].health);
			dos.writeBoolean(enemies[i].hit);
		}
		dos.writeBoolean(cleared);
	}

	public void load(DataInputStream dis) throws Exception {
		// Reads into the arrays loadLevel sized, so the same level must be loaded first; objects
		// are matched by index.
		dis.readFully(tiles);
		for (int i = 0; i < enemies.length; i++) {
			enemies[i].health = dis.readInt();
			enemies[i].hit = dis.readBoolean();
		}
		// A level saved as cleared comes back paused.
		cleared = paused = dis.readBoolean();
	}
}
