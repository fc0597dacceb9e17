import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The player: a 12x12 body at map position posX, posY, moved by the held keys of the canvas.
 * facing runs 0 (up) clockwise to 7, as shortDirections.
 */
public class Player implements GameConstants {

	public int posX, posY, previousX, previousY, startX, startY;
	public int screenX, screenY, centreX, centreY, column, row, centreColumn, centreRow;
	public byte facing = 0;
	public int energy = 100;
	public int lives = 3;
	public int[] ammo = new int[4];
	public byte weapon = 0;
	/** The RED, GREEN and BLUE access cards */
	public boolean[] cards = new boolean[3];
	public boolean muzzleFlash = false;
	public boolean finished = false;
	/** 0 playing, 2 out of lives */
	public int state = 0;

	private TiledSprite sprite;

	public Player() {
		try {
			sprite = new TiledSprite(LockNLoadROW.instance.loadImage(4), 12, 12);
			sprite.flippedImage = LockNLoadROW.instance.loadImage(29);
		} catch (Exception e) { }
	}

	private GameCanvas getCanvas() {
		return LockNLoadROW.instance.canvas;
	}

	/**
	 * Moves the player one step by the held keys; * and # strafe without turning.
	 */
	public void tick() {
		GameCanvas canvas = getCanvas();
		previousX = posX;
		previousY = posY;
		int dir = -1;
		if (canvas.strafeLeftHeld) {
			// Strafing looks up its direction from facing and leaves facing unchanged.
			dir = strafeDirections[0][facing];
		} else if (canvas.strafeRightHeld) {
			dir = strafeDirections[1][facing];
		} else {
			int dx = canvas.moveLeftHeld ? -1 : canvas.moveRightHeld ? 1 : 0;
			int dy = canvas.moveUpHeld ? -1 : canvas.moveDownHeld ? 1 : 0;
			// Picks the direction whose step signs match the keys. Left wins over right and up
			// over down; with no key held, dir stays -1.
			for (int i = 0; i < 8; i++) {
				if ((dx != 0 || dy != 0) && sign(shortDirections[i][0]) == dx && sign(shortDirections[i][1]) == dy) {
					dir = i;
				}
			}
			if (dir >= 0) facing = (byte) dir;
		}
		if (dir >= 0) {
			int x = posX + shortDirections[dir][0];
			int y = posY + shortDirections[dir][1];
			// The whole step is taken or none of it, so a diagonal into a wall does not slide
			// along it.
			if (!canvas.level.isBlocked(x, y, x + 11, y + 11)) {
				posX = x;
				posY = y;
			}
		}
	}

	private static int sign(int value) {
		return value < 0 ? -1 : value > 0 ? 1 : 0;
	}

	/**
	 * Derives the screen, centre and cell fields from the position and handles running out of
	 * energy.
	 */
	public void step() {
		Level level = getCanvas().level;
		screenX = posX + level.scrollX - level.cameraX;
		screenY = posY + level.scrollY - level.cameraY + level.hudHeight;
		centreX = posX + 6;
		centreY = posY + 6;
		// column and row come from the top-left corner; the centre fields come from posX + 6.
		column = posX / 12;
		row = posY / 12;
		centreColumn = centreX / 12;
		centreRow = centreY / 12;
		// The state 2 test keeps lives from counting down again once the game is over.
		if (energy <= 0 && state != 2) {
			lives--;
			if (lives > 0) {
				restart();
				// Also centres the view on the start again.
				level.setStart(startX, startY);
			} else {
				lives = 0;
				state = 2;
			}
		}
	}

	/**
	 * Edges are inclusive.
	 */
	public boolean contains(int px, int py, int left, int top, int right, int bottom) {
		return px >= left && px <= right && py >= top && py <= bottom;
	}

	/** Uses one round of the current weapon */
	public void markFired() {
		// Ammo never drops below 0.
		if (ammo[weapon] > 0) ammo[weapon]--;
	}

	/** Changes to the next weapon that has ammo */
	public void nextWeapon() {
		// i runs to 4, so the current weapon is tried last. With no ammo anywhere, the weapon is
		// unchanged.
		for (int i = 1; i <= 4; i++) {
			int next = (weapon + i) % 4;
			if (ammo[next] > 0) {
				weapon = (byte) next;
				return;
			}
		}
	}

	public void restart() {
		posX = previousX = startX;
		posY = previousY = startY;
		energy = 100;
		state = 0;
		finished = false;
	}

	public void drawSelf(Graphics g) {
		if (sprite == null) return;
		// Facings 5 to 7 are drawn as mirrored 3 to 1 from the flipped image; for example, facing
		// 6 uses cell 2.
		if (facing > 4) {
			sprite.setFlipMode(2);
			sprite.setCell(8 - facing, 0);
		} else {
			sprite.setFlipMode(0);
			sprite.setCell(facing, 0);
		}
		sprite.setTarget(screenX, screenY);
		sprite.draw(g);
		if (muzzleFlash) {
			new Overlay(getCanvas().level.sparkSprite).draw(g,
					screenX + longDirections[facing][0], screenY + longDirections[facing][1]);
			// The flash is shown for one draw only.
			muzzleFlash = false;
		}
	}

	public void save(DataOutputStream dos) throws Exception {
		dos.writeInt(posX);
		dos.writeInt(posY);
		dos.writeInt(energy);
		dos.writeInt(lives);
		dos.writeByte(weapon);
		// This field order must match load.
		for (int i = 0; i < 4; i++) dos.writeInt(ammo[i]);
		for (int i = 0; i < 3; i++) dos.writeBoolean(cards[i]);
	}

	/**
	 * Reads what save wrote; the loaded position becomes the start, where Resume centres the view.
	 */
	public void load(DataInputStream dis) throws Exception {
		posX = previousX = startX = dis.readInt();
		posY = previousY = startY = dis.readInt();
		energy = dis.readInt();
		lives = dis.readInt();
		// The weapon is read back as a signed byte, as writeByte stored it.
		weapon = dis.readByte();
		for (int i = 0; i < 4; i++) ammo[i] = dis.readInt();
		for (int i = 0; i < 3; i++) cards[i] = dis.readBoolean();
	}
}
