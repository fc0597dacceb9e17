import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State of the game in play: the player and a fixed pool of bullets. Owner 0 is the player, 2 an
 * enemy; kind is the weapon, which picks the sheet, the speed and the damage.
 */
public class Board implements GameConstants {

	/**
	 * Bullets share these parallel arrays by slot index; a slot holds a live bullet only while
	 * bulletActive is set.
	 */
	public static final int MAX_BULLETS = 32;

	public Player player = new Player();
	public int viewWidth, viewHeight;

	public int[] bulletX = new int[MAX_BULLETS];
	public int[] bulletY = new int[MAX_BULLETS];
	public byte[] bulletDir = new byte[MAX_BULLETS];
	public byte[] bulletOwner = new byte[MAX_BULLETS];
	public byte[] bulletKind = new byte[MAX_BULLETS];
	public byte[] bulletFrame = new byte[MAX_BULLETS];
	public boolean[] bulletActive = new boolean[MAX_BULLETS];

	private TiledSprite[] bulletSprites = new TiledSprite[4];

	public Board() {
		for (int i = 0; i < 4; i++) {
			try {
				Image image = LockNLoadROW.instance.loadImage(8 + i);
				// Each sheet is one row of frameCounts[i] equal cells. A sheet that fails to load
				// leaves its slot null, and draw skips bullets of that kind.
				bulletSprites[i] = new TiledSprite(image, image.getWidth() / frameCounts[i], image.getHeight());
			} catch (Exception e) { }
		}
	}

	/**
	 * Starts a bullet at (x, y) plus longDirections[dir]; dropped when all bullets are in flight.
	 */
	public void fire(byte owner, byte dir, int x, int y, byte kind) {
		for (int i = 0; i < MAX_BULLETS; i++) {
			if (!bulletActive[i]) {
				bulletActive[i] = true;
				bulletOwner[i] = owner;
				bulletDir[i] = dir;
				bulletKind[i] = kind;
				bulletFrame[i] = 0;
				bulletX[i] = x + longDirections[dir][0];
				bulletY[i] = y + longDirections[dir][1];
				return;
			}
		}
	}

	public void draw(Graphics g) {
		Level level = LockNLoadROW.instance.canvas.level;
		for (int i = 0; i < MAX_BULLETS; i++) {
			// The sheet is looked up before the active test, so bulletKind must hold 0 to 3 in
			// every slot, including free ones.
			TiledSprite sprite = bulletSprites[bulletKind[i]];
			if (bulletActive[i] && sprite != null) {
				// The frame advances once per draw and wraps at the sheet's cell count.
				bulletFrame[i] = (byte) ((bulletFrame[i] + 1) % frameCounts[bulletKind[i]]);
				sprite.setCell(bulletFrame[i], 0);
				sprite.setTarget(bulletX[i] + level.scrollX - level.cameraX,
						bulletY[i] + level.scrollY - level.cameraY + level.hudHeight);
				sprite.draw(g);
			}
		}
	}

	public void clear() {
		// Only the flags are reset; the other arrays keep stale values until fire overwrites them.
		for (int i = 0; i < MAX_BULLETS; i++) bulletActive[i] = false;
	}

	/** A new game: three lives, a full rifle and nothing else */
	public void reset() {
		clear();
		player.lives = 3;
		player.weapon = 0;
		for (int i = 0; i < 4; i++) player.ammo[i] = 0;
		// Row 0 of ammoLimits is the most each weapon holds.
		player.ammo[0] = ammoLimits[0][0];
		for (int i = 0; i < 3; i++) player.cards[i] = false;
		// Puts the player back at startX, startY, so these must be set before reset is called.
		player.restart();
	}
}
