import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator's window-less runner and drives it with key presses,
 * waiting for its states with a time-out.
 */
public class GameDriver {

	public static final int SOFT_LEFT = 21, SOFT_RIGHT = 22;

	private static boolean started;

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static synchronized void start() throws Exception {
		if (!started) {
			started = true;
			// --usesystemclassloader lets the tests read the same classes and statics as the game,
			// such as LockNLoadROW.instance.
			Headless.main(new String[] { "--usesystemclassloader", "LockNLoadROW" });
			waitFor("the main menu", () -> canvas() != null && canvas().screen == 1);
		}
	}

	public static GameCanvas canvas() {
		return LockNLoadROW.instance == null ? null : LockNLoadROW.instance.canvas;
	}

	public static Player player() {
		return canvas().state.player;
	}

	public static Level level() {
		return canvas().level;
	}

	/** Runs the code between two frames of the game and waits for it */
	public static void onGameThread(Runnable code) throws Exception {
		final boolean[] ran = new boolean[1];
		// callSerially runs the code on the game's event thread between frames.
		Display.getDisplay(LockNLoadROW.instance).callSerially(() -> {
			try {
				code.run();
			} finally {
				// Set in finally, so the caller is woken even if the code throws.
				synchronized (ran) {
					ran[0] = true;
					ran.notifyAll();
				}
			}
		});
		synchronized (ran) {
			while (!ran[0]) ran.wait(5000);
		}
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		// Fails after 20 s instead of hanging the suite.
		long end = System.currentTimeMillis() + 20000;
		final boolean[] holds = new boolean[1];
		while (!holds[0]) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			onGameThread(() -> {
				try {
					// Checked on the game thread, so fields are read between frames. An exception
					// counts as not yet.
					holds[0] = condition.holds();
				} catch (Exception e) {
					holds[0] = false;
				}
			});
		}
	}

	public static void press(int key) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		// The pauses give the game time to see the press before the release.
		Thread.sleep(40);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		Thread.sleep(40);
	}

	public static void keys(String keys) throws Exception {
		for (char key : keys.toCharArray()) press(key);
	}

	/** Holds the key down until the condition holds, and lets it go on the same frame */
	public static void holdUntil(int key, String what, Condition condition) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		waitFor(what, () -> {
			boolean holds = condition.holds();
			// Released in the same callback that found the condition, so movement stops on that
			// frame.
			if (holds) canvas().keyReleased(key);
			return holds;
		});
	}

	/** Lets a number of frames pass */
	public static void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) onGameThread(() -> { });
	}

	/** From wherever the game is, the main menu, then New Game, the level and the difficulty */
	public static void newGame(int levelIndex, int difficulty) throws Exception {
		start();
		onGameThread(() -> {
			canvas().canResume = false;
			// as a saved settings record whose progress reaches the level
			canvas().levelReached = Math.max(canvas().levelReached, levelIndex);
			canvas().showMenuScreen();
		});
		keys("52");
		for (int i = 0; i < levelIndex; i++) press('6');
		press('5');
		for (int i = 0; i < difficulty; i++) press('6');
		press('5');
		waitFor("the level's intro text", () -> canvas().screen == 6 && canvas().levelIndex == levelIndex);
		press('5');
		waitFor("play", () -> canvas().screen == 0);
	}

	/** Puts the player at a map position, as a level start does */
	public static void placePlayer(int x, int y) throws Exception {
		onGameThread(() -> {
			player().startX = x;
			player().startY = y;
			// Restart and recentre as a new life does, so earlier movement leaves no trace.
			player().restart();
			level().setStart(x, y);
		});
	}

	public static Enemy firstOfType(int type) {
		for (Enemy enemy : level().enemies) if (enemy.type == type) return enemy;
		return null;
	}
}
