/*
 * Reads an enemy from a level stream and scales its coordinates by 12/8; it then places, draws,
 * animates and updates the enemy according to its type. Types 11 and 12 patrol a looping path,
 * turn to face a nearby player and fire. Type 13 is drawn with a health bar. Every other type is a
 * static target that bobs, can be hit and re-arms after a delay. Each call reaches shared game
 * state through LockNLoadROW.instance.canvas, which gives the current level for scrolling and
 * sprites and the board for the player and for firing.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Enemy  implements GameConstants {

	public byte gridSpan;
	public byte type;
	/**
	 * originX and originY are world pixels after scaling. screenX and screenY are recomputed from
	 * them by render and updatePosition.
	 */
	int originX, originY, width, height, screenX, screenY, maxScreenX, maxScreenY;
	public boolean hit = false;
	public long lastHitTime = System.currentTimeMillis();
	/**
	 * bobStep flips sign once bobOffset leaves 1..10, so the offset swings back and forth within a
	 * small range.
	 */
	public int bobOffset = 3, bobStep = -2;
	public byte direction = 0;
	private short[] pathX;
	private short[] pathY;
	private byte pathLength = 0;
	public byte pathIndex = 0;
	public byte state = 0;
	public boolean pathStart = true, movingX = false, movingY = false;
	public int legX = 0, legY = 0;
	private long detectTime = 0, lastFireTime = 0;
	public int health = 100;
	public Overlay overlay;

	public Enemy(DataInputStream stream) {
		maxScreenX = LockNLoadROW.instance.canvas.screenWidth;
		maxScreenY = LockNLoadROW.instance.canvas.screenHeight;
		try {
 			load(stream);
		} catch (Exception exception) {  }		
 	}
 	
 	public void load(DataInputStream stream) throws Exception {
 		// Path buffers hold 20 points; a larger pathCount throws, and the constructor's catch
 		// leaves the enemy only partly loaded.
 		short[] pathXValues = new short[20], pathYValues = new short[20];
 		int wallHealth = 0;
		originX = stream.readInt();
		originY = stream.readInt();
		// Scales to this game's 12-pixel grid, so a stored 16 becomes 2 + 24 = 26.
		originX = 2 + (originX * 12 / 8);
		originY = 1 + (originY * 12 / 8);
		width = stream.readInt();
		height = stream.readInt();
		byte pathCount = stream.readByte();
		for (int i = 0; i < pathCount; i++) {
			pathXValues[i] = stream.readShort();
			pathYValues[i] = stream.readShort();
			pathXValues[i] = (short) (pathXValues[i] * 12 / 8);
			pathYValues[i] = (short) (pathYValues[i] * 12 / 8);
		}
		gridSpan = stream.readByte();
		type = stream.readByte();
		// Only the patrolling types 11 and 12 keep the path; other types leave pathX and pathY
		// null.
		if (type == 11 || type == 12) {  
 			direction = 0;
 			pathX = pathXValues;
 			pathY = pathYValues;
 			pathLength = pathCount;
			state = 0;
			pathIndex = 0;
			health = healths[LockNLoadROW.instance.canvas.levelDifficulty];
		} else if (type == 13) {
			health = brainHealths[LockNLoadROW.instance.canvas.levelDifficulty];
		}
 	}
 	
 	public boolean isOnScreen() {
		// A hit enemy counts as off screen, so none of the draw methods paint it.
		return screenX + width > 0 && screenX < maxScreenX && screenY + height > 0 && screenY < maxScreenY && !hit;
	}
	
	public void drawHealthBar(Graphics graphics, int posX, int posY) {
		graphics.setColor(0x000000);
		graphics.fillRect(posX - 1, posY, 26, 3);

		// The bar always scales against the type 13 health table. For example, 50 of 100 is at
		// least half, so it is green and 12 of the 24 pixels wide inside the 26-pixel black frame.
		int maxHealth = brainHealths[getWorld().getCanvas().levelDifficulty];
		int barColor = health >= (maxHealth >> 1) ? 0x00FF00 :
					   health >= (maxHealth >> 2) ? 0xFFFF00 :
					   0xFF0000;

		graphics.setColor(barColor);
		graphics.fillRect(posX, posY + 1, health * 24 / maxHealth, 1);
	}
	
	private void drawAnimated(Graphics graphics) {
		TiledSprite tiledSprite = this.getWorld().animSprites[type - 11];
		if (isOnScreen()) {
			// Maps direction 0, 2 and 4 to frames 0, 1 and 2. Direction 6 gives 0, is bumped to 1
			// and is drawn with flip mode 2, so the side frame is reused mirrored. Dead enemies
			// use frame 3.
			byte frameOffset = (byte) ((direction >> 1) % 3);
			if (health == 0) {
				frameOffset = 3;
				tiledSprite.setFlipMode(0);
			} else if (direction == 6) {
				frameOffset++;
		 		tiledSprite.setFlipMode(2);
	 		} else {
		 		tiledSprite.setFlipMode(0);
	 		}
			tiledSprite.setCell(frameOffset, 0);
			tiledSprite.setTarget(this.screenX, this.screenY);
			tiledSprite.draw(graphics);
		}
	}

	private void drawStatic(Graphics graphics) {
		TiledSprite tiledSprite = this.getWorld().staticSprite;
		if (isOnScreen()) {
			// Draws row 1 of the type's column at the base position, then row 0 on top, raised by
			// bobOffset.
			tiledSprite.setCell(type, 1);
			tiledSprite.setTarget(this.screenX, this.screenY);
			tiledSprite.draw(graphics);
			tiledSprite.setCell(type, 0);
			tiledSprite.setTarget(this.screenX, this.screenY - this.bobOffset);
			tiledSprite.draw(graphics);
		}
	}
	private void drawSpecial(Graphics graphics) {
		if (isOnScreen()) {
			TiledSprite tiledSprite = this.getWorld().animSprites[2];  
			tiledSprite.setCell(health <= 0 ? 1 : 0, 0);
			// Lifts the sprite by half its image height and adds hudHeight on top of the screenY
			// that render already computed.
			int posY = this.screenY - (this.getWorld().animSprites[2]
					.getImageHeight() >> 1) + this.getWorld().hudHeight;
			tiledSprite.setTarget(this.screenX, posY);
			tiledSprite.draw(graphics);
			drawHealthBar(graphics, this.screenX, posY);
		}
	}
	public void render(Graphics graphics) {
		// Converts the world position to the screen by applying level scroll, camera and the HUD
		// strip at the top.
		this.screenX = originX + this.getWorld().scrollX - this.getWorld().cameraX;
		this.screenY = originY + this.getWorld().scrollY - this.getWorld().cameraY + this.getWorld().hudHeight;
		if (type == 11 || type == 12) {
			this.drawAnimated(graphics);
			if (overlay != null) overlay.draw(graphics, this.screenX, this.screenY);
		} else if (type == 13) {
			this.drawSpecial(graphics);
			if (overlay != null) overlay.draw(graphics, this.screenX, this.screenY);
		} else {
			this.drawStatic(graphics);
		}
	}	
	
	private Level getWorld() {
		return LockNLoadROW.instance.canvas.level;
	}

	public int hitTest(int pointX, int pointY) {
		// Only static types can be hit. The box is tested in world coordinates: 3 pixels wider
		// than width and half the height plus 10 pixels tall.
		if (!hit && type != 11 && type != 12 && type != 13) {
			int boundHeight = (height >> 1) + 10;
			int boundWidth = width;
			int left = originX;
			int top = originY;
			if (pointX >= left && pointX <= left + boundWidth + 3 && pointY >= top && pointY <= top + boundHeight) {
				hit = true;
				lastHitTime = System.currentTimeMillis();
				return type;
			}
		}
		return -1;
	}

	public boolean tryRevive() {
		long now = System.currentTimeMillis();
		
		byte difficulty = getWorld().getCanvas().levelDifficulty;
		if (type == 11 || type == 12) {
			// Revives a dead patroller only after the difficulty's revive time and never while
			// paused; returns true for any type 11 or 12.
			if (now - lastHitTime > reviveTimes[difficulty] && health == 0 && !getWorld().paused) {
				// revive
				lastHitTime = now;
				hit = false;
				health = healths[difficulty];
			}
			
			return true;
		}
		return false;
	}

	public boolean clearHitIfExpired(long now) {
		// Re-arms a hit target after the difficulty's respawn time; always returns true.
		if (hit && now - lastHitTime > itemRespawnTimes[getWorld().getCanvas().levelDifficulty]) {
			lastHitTime = now;
			hit = false;
		}
		return true;
	}

	public void bob() {
		if (!hit) {
			if (bobOffset < 1 || bobOffset > 10) bobStep = -bobStep;
			bobOffset += bobStep;
		}
	}

	public void updatePosition() {
		screenX = originX + getWorld().scrollX - getWorld().cameraX;
		screenY = originY + getWorld().scrollY - getWorld().cameraY + LockNLoadROW.instance.canvas.level.hudHeight;
	}

	public Board getBoard() {
		return LockNLoadROW.instance.canvas.state;
	}

	public void update() {
		// A dead patroller neither moves nor fires until tryRevive restores its health.
		if (health <= 0) return;
		
		state = 0;
		// The player must lie within a 90-pixel square centred on the enemy's origin before
		// alignment is checked.
		if (getBoard().player.contains(getBoard().player.centreX, getBoard().player.centreY, originX - 45, originY - 45, originX + 45, originY + 45)) {
			int playerCol = getBoard().player.column;
			int playerRow = getBoard().player.row;
			// Grid cells are 12 pixels wide, matching the scaling applied in load.
			int enemyCol   = originX / 12;
			int enemyRow   = originY / 12;
			
			// Turns along the axis of larger separation. For example, player at column 5, row 2
			// and enemy at column 5, row 6 gives 0 < 4 with the player above, so direction is 0.
			if (playerCol == enemyCol || playerCol - 1 == enemyCol || playerRow == enemyRow || playerRow - 1 == enemyRow) {
				if (Math.abs(playerCol - enemyCol) < Math.abs(playerRow - enemyRow)) {
					if (playerRow < enemyRow)
						direction = 0;
					else 
						direction = 4;
				} else {
					if (playerCol < enemyCol)
						direction = 6;
					else
						direction = 2;
				}
				
				detectTime = System.currentTimeMillis();
				state = 1;
			}
		}
		
		switch (state) {
			case 0:
				// After a detection the patrol pauses for 2000 ms before resuming.
				if (System.currentTimeMillis() - detectTime < 2000) break;
				if (pathStart) {
					pathStart = false;
					// The leg is the whole offset from where the enemy starts this leg to the next
					// path point.
					legX = pathX[pathIndex] - this.originX;
					legY = pathY[pathIndex] - this.originY;
				}
	 			// Each leg moves a sixteenth of its total offset per update, at least a pixel,
	 			// stopping when the remaining gap is no larger than one step.
	 			movingX = Math.abs(pathX[pathIndex] - this.originX) > Math.abs(legX >> 4);
	 			movingY = Math.abs(pathY[pathIndex] - this.originY) > Math.abs(legY >> 4);
	 			
	 			if (legY == 0) {
		 			if (legX > 0) direction = 2;
		 			else if (legX < 0) direction = 6;
		 		}  else if (legX == 0) {
		 			if (legY > 0) direction = 4;
		 			else if (legY < 0) direction = 0;
		 		}
		 		
				if (movingX) {
		 			// A leg of 40 steps by 2; a leg of 10 steps by 1; a leg of -5 steps by -1,
		 			// because the arithmetic shift rounds down.
		 			originX += (legX >> 4) == 0 ? 1 : legX >> 4;
		 		}
	 			if (movingY) {
	 				this.originY += (legY >> 4) == 0 ? 1 : legY >> 4;
	 			}
	 			
		 		// Snaps exactly onto the point to absorb rounding, then wraps to the first point
		 		// after the last.
		 		if (!movingX && !movingY) {
					// next point
		 			this.originX = pathX[pathIndex];
	 				this.originY = pathY[pathIndex];
	 				this.pathIndex = (byte) ((this.pathIndex + 1) % pathLength);
					pathStart = true;
	 			}
	 			
				break;
			case 1:
				long now = System.currentTimeMillis();
				
				// Fire interval is four times fireIntervals[0]; two parallel shots are offset
				// sideways to the facing.
				if (now - lastFireTime > fireIntervals[0] << 2) {
					lastFireTime = now;
					// Type 11 fires kind 0, and type 12 fires kind 1.
					int kind = (type == 11 ? 0 : 1);
					getBoard().fire((byte) 2, direction, originX, originY, (byte) kind);
					// The second shot is offset 9 pixels in x when firing vertically, or 7 pixels
					// in y when firing horizontally.
					getBoard().fire((byte) 2, direction, originX + (direction == 0 || direction == 4 ? 9 : 0), originY + (direction == 2 || direction == 6 ? 7 : 0), (byte) kind);
				}
				break;
		}
	}

}
