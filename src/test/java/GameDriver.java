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

	public static synchronized void start() throws Exception {
		if (!started) {
			started = true;
			Headless.main(new String[] { "--usesystemclassloader", "LockNLoadROW" });
		}
		waitFor("the main menu", () -> canvas() != null && canvas().screen == 1);
	}

	public static GameCanvas canvas() {
		return LockNLoadROW.instance == null ? null : LockNLoadROW.instance.canvas;
	}

	public static Player player() {
		return canvas().state.player;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			final boolean[] holds = new boolean[1];
			final Exception[] error = new Exception[1];
			onGameThread(() -> {
				try {
					holds[0] = condition.holds();
				} catch (Exception e) {
					error[0] = e;
				}
			});
			if (holds[0]) return;
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what, error[0]);
			}
			Thread.sleep(20);
		}
	}

	/** Runs the code between two frames of the game */
	public static void onGameThread(Runnable code) throws Exception {
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		Display.getDisplay(LockNLoadROW.instance).callSerially(() -> {
			try {
				code.run();
			} finally {
				synchronized (done) {
					ran[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			while (!ran[0]) done.wait(5000);
		}
	}

	public static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(60);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(60);
	}

	public static void hold(int keyCode, long millis) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(millis);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(60);
	}

	public static void keys(char... keys) throws Exception {
		for (char key : keys) press(key);
	}
}
