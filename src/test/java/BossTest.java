/*
 * Plays the last level: the flamer kills the main brain, which clears the level so nothing
 * revives, and walking to the exit shows the ending, then a main menu without Resume.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BossTest {
	private final GameCanvas canvas() { return GameDriver.canvas(); }
	private final Player player() { return GameDriver.player(); }

	@Test
	public void theFlamerDestroysTheBrainAndTheExitEndsTheGame() throws Exception {
		GameDriver.newGame(9, 0);
		Enemy brain = GameDriver.firstOfType(13);
		assertEquals(500, brain.health);
		// With only the rifle and flamer loaded, changing weapon from 0 skips the empty 1 and 2
		// and lands on 3.
		GameDriver.onGameThread(() -> { player().ammo[3] = 100; canvas().fireMode = 2; });
		GameDriver.press('0');
		assertEquals("the flamer", 3, player().weapon);
		GameDriver.placePlayer(brain.originX, brain.originY - 30);
		GameDriver.holdUntil('8', "facing the brain", () -> player().facing == 4);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.waitFor("a hit with fire", () -> brain.overlay != null);
		assertEquals(0, (500 - brain.health) % 15);
		GameDriver.waitFor("text 77", () -> GameDriver.level().cleared && canvas().screen == 6);
		assertEquals(0, brain.health);
		Enemy tank = GameDriver.firstOfType(11);
		// A lastHitTime of 0 puts the tank's death far in the past, so only the cleared level
		// keeps it down.
		GameDriver.onGameThread(() -> { tank.health = 0; tank.lastHitTime = 0; });
		GameDriver.press('5');
		GameDriver.frames(5);
		assertEquals("nothing revives", 0, tank.health);
		GameDriver.placePlayer(15 * 12, 13 * 12);
		GameDriver.holdUntil('6', "the ending", () -> canvas().screen == 8);
		GameDriver.waitFor("the main menu", () -> canvas().screen == 1 && canvas().menu.screen == 0);
		assertFalse(canvas().canResume);
	}
}
