/*
 * Drives the game through GameDriver and checks the results against the player and canvas fields.
 * Each test starts a fresh game with newGame or start, presses or holds keys, then waits on a
 * condition before asserting on position, facing, lives, ammo or the canvas meters. Writes to game
 * objects go through onGameThread rather than being made from the test thread. The firing tests
 * measure wall-clock time and use sleeps, so their bounds allow some slack.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
	/**
	 * Asks GameDriver for the player on every call instead of keeping a reference, so conditions
	 * passed as lambdas read whatever player the driver currently reports.
	 */
	private final Player player() { return GameDriver.player(); }

	@Test
	public void theLevelStartsWithTheIntroAndTheHud() throws Exception {
		GameDriver.newGame(0, 0);
		assertEquals(24, player().posX);
		assertEquals(3, player().lives);
		assertEquals(25, player().ammo[0]);
		// Meter 4 scales the ammo of weapon 0 to eight steps, so a full 25 rounds gives 25 * 8 /
		// 25 = 8.
		assertEquals(8, GameDriver.canvas().meterLevels[4]);
		assertEquals(8, GameDriver.canvas().meterLevels[0]);
	}

	@Test
	public void runsInEightDirectionsAndWallsStopHim() throws Exception {
		GameDriver.newGame(0, 0);
		// Holding right stops at x = 108 because of the wall; the five further frames confirm that
		// the position stays there.
		GameDriver.holdUntil('6', "the wall of column 10", () -> player().posX == 108);
		GameDriver.frames(5);
		assertEquals("the wall stops him", 108, player().posX);
		assertEquals(2, player().facing);
		int y = player().posY;
		// Key '1' moves up and left, which sets facing 7 (facing right was 2) and moves x back
		// from the wall.
		GameDriver.holdUntil('1', "a step up and left", () -> player().posY < y);
		assertEquals(7, player().facing);
		assertTrue(player().posX < 108);
	}

	@Test
	public void strafingKeepsTheFacing() throws Exception {
		GameDriver.newGame(0, 0);
		GameDriver.placePlayer(60, 60);
		GameDriver.holdUntil('8', "facing down", () -> player().facing == 4);
		int x = player().posX, y = player().posY;
		// The strafe changes only x, leftwards for facing 4, while the facing stays as it was.
		GameDriver.holdUntil('*', "a strafe", () -> player().posX != x);
		assertEquals(4, player().facing);
		assertEquals("the table's strafe for facing down runs left", y, player().posY);
		assertTrue(player().posX < x);
	}

	@Test
	public void theViewFollowsNearTheEdgesAndStopsAtTheMap() throws Exception {
		GameDriver.newGame(0, 0);
		Level level = GameDriver.level();
		assertEquals("the view starts at the map's corner", 0, level.cameraX - level.scrollX);
		GameDriver.holdUntil('8', "the bottom wall", () -> player().posY == 168);
		GameDriver.frames(5);
		int bottom = level.cameraY - level.scrollY;
		// Expected offset is the map height 16 * 12 minus the visible height screenHeight - 9, so
		// the view can scroll no further down.
		assertEquals("the view stops at the map's bottom edge", 16 * 12 - (GameCanvas.screenHeight - 9), bottom);
		assertTrue(player().screenY < GameCanvas.screenHeight - 9);
	}

	@Test
	public void firingUsesAmmoNoFasterThanTheWeaponAllows() throws Exception {
		GameDriver.newGame(0, 0);
		GameDriver.onGameThread(() -> GameDriver.canvas().fireMode = 2);
		GameDriver.press(GameDriver.SOFT_LEFT);
		long start = System.currentTimeMillis();
		// Three shots take 25 down to 22; with 500 ms between shots the third comes about 1000 ms
		// after the first, and the check allows 900 ms.
		GameDriver.waitFor("three shots", () -> player().ammo[0] <= 22);
		assertTrue("rifle shots are 500 ms apart", System.currentTimeMillis() - start >= 900);
		GameDriver.press(GameDriver.SOFT_LEFT);
		int left = player().ammo[0];
		// 700 ms is longer than one 500 ms shot interval, so a shot would show if full auto had
		// kept going.
		Thread.sleep(700);
		assertEquals("the second press stops full auto", left, player().ammo[0]);
		// With 22 rounds left, for example, the meter shows 22 * 8 / 25 = 7.
		assertEquals(left * 8 / 25, GameDriver.canvas().meterLevels[4]);
	}

	@Test
	public void semiFiresOncePerPress() throws Exception {
		GameDriver.newGame(0, 0);
		GameDriver.onGameThread(() -> GameDriver.canvas().fireMode = 1);
		GameDriver.press('5');
		GameDriver.waitFor("a shot", () -> player().ammo[0] == 24);
		// Waiting 600 ms, past one shot interval, shows that semi mode fired only once for the
		// press.
		Thread.sleep(600);
		assertEquals(24, player().ammo[0]);
		GameDriver.onGameThread(() -> GameDriver.canvas().fireMode = 0);
		GameDriver.press('5');
		GameDriver.waitFor("an auto burst", () -> player().ammo[0] == 23);
	}

	@Test
	public void keyZeroChangesToTheNextWeaponWithAmmo() throws Exception {
		GameDriver.newGame(0, 0);
		GameDriver.press('0');
		assertEquals("no other weapon has ammo", 0, player().weapon);
		GameDriver.onGameThread(() -> player().ammo[2] = 5);
		GameDriver.press('0');
		assertEquals(2, player().weapon);
		// Emptying weapon 2 and firing it makes the game switch back to weapon 0 without a key
		// press.
		GameDriver.onGameThread(() -> { player().ammo[2] = 0; GameDriver.canvas().fireMode = 1; });
		GameDriver.press('5');
		GameDriver.waitFor("the empty weapon to change by itself", () -> player().weapon == 0);
	}

	/**
	 * The timeout fails the test if wrapping does not finish within 10 seconds.
	 */
	@Test(timeout = 10000)
	public void aMessageCutsAWordWiderThanTheBox() throws Exception {
		GameDriver.start();
		String text = "A ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String[] lines = GameCanvas.wrapLines(text, GameCanvas.screenWidth - 16, GameDriver.canvas().font);
		assertEquals("A", lines[0]);
		assertTrue("the word is cut", lines.length > 2);
		// Joining with no separator gives back the exact text, so the cut loses or adds no
		// character, the space included.
		assertEquals(text, String.join("", lines));
	}
}
