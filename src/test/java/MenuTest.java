/*
 * Checks the main menu's entries, the help screen, the fire-rate and reset options, and that only
 * reached levels can be picked; each test starts from the main menu without Resume.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
	private final GameCanvas canvas() { return GameDriver.canvas(); }

	@Test
	public void startsToTheMainMenuWithoutResume() throws Exception {
		GameDriver.start();
		GameDriver.onGameThread(() -> { canvas().canResume = false; canvas().showMenuScreen(); });
		assertEquals(0, canvas().menu.screen);
		assertEquals("New Game is the first entry shown", 1, canvas().menu.menuIndex);
		GameDriver.press('2');
		// '2' moves up; from New Game at 1 it wraps to the last entry, 4, skipping Resume at 0.
		assertEquals("Resume cannot be chosen", 4, canvas().menu.menuIndex);
	}

	@Test
	public void helpScrollsAndReturns() throws Exception {
		GameDriver.start();
		GameDriver.onGameThread(() -> { canvas().canResume = false; canvas().showMenuScreen(); });
		// Two '8's take the cursor from 1 to 3 and '5' opens help, screen 6.
		GameDriver.keys("885");
		assertEquals(6, canvas().menu.screen);
		GameDriver.keys("88");
		assertEquals(2, canvas().menu.menuIndex);
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(0, canvas().menu.screen);
	}

	@Test
	public void optionsCycleTheFireRateAndResetLevels() throws Exception {
		GameDriver.start();
		GameDriver.onGameThread(() -> { canvas().canResume = false; canvas().showMenuScreen(); canvas().levelReached = 4; });
		byte mode = canvas().fireMode;
		GameDriver.keys("85");
		assertEquals(2, canvas().menu.screen);
		GameDriver.keys("25");
		assertEquals((mode + 1) % 3, canvas().fireMode);
		GameDriver.keys("55");
		// Each selection adds 1 modulo 3, so two more bring it back, as 0 to 1 to 2 to 0.
		assertEquals(mode, canvas().fireMode);
		GameDriver.keys("25");
		assertEquals("the reset prompt", 5, canvas().menu.screen);
		GameDriver.keys("25");
		assertEquals(0, canvas().levelReached);
		assertEquals(0, canvas().settings.levelReached);
		assertEquals(0, canvas().menu.screen);
	}

	@Test
	public void lockedLevelsCannotBeChosen() throws Exception {
		GameDriver.start();
		GameDriver.onGameThread(() -> { canvas().canResume = false; canvas().showMenuScreen(); canvas().levelReached = 1; });
		// With levelReached 1 only the first two levels are open; two '6's step to the third,
		// which leaves the level choice, screen 1, showing.
		GameDriver.keys("52665");
		assertEquals("level 3 is locked", 1, canvas().menu.screen);
		GameDriver.keys("45");
		assertEquals("level 2 is open", 4, canvas().menu.screen);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		assertEquals(0, canvas().menu.screen);
	}
}
