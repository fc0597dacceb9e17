/*
 * Walks the player over items, doors and exits, checking what each pickup gives, when a door
 * opens, and how cards, ammo and progress carry into the next level.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ItemsTest {
	private final Player player() { return GameDriver.player(); }

	private Enemy itemOfType(int type) {
		return GameDriver.firstOfType(type);
	}

	@Test
	public void itemsArePickedUpAndComeBack() throws Exception {
		GameDriver.newGame(2, 0);
		Enemy ammo = itemOfType(0);
		GameDriver.onGameThread(() -> { player().ammo[0] = 20; player().energy = 40; });
		GameDriver.placePlayer(48, 24);
		GameDriver.holdUntil('6', "the rifle ammo", () -> ammo.hit);
		// Rifle ammo adds ammoLimits[1][0] to 20, capped at ammoLimits[0][0]; the test expects the
		// cap, 25.
		assertEquals("filled up to the limit", 25, player().ammo[0]);
		assertFalse("taken items vanish", ammo.isOnScreen());
		// Away from the item, so its return is not at once a new pickup.
		GameDriver.placePlayer(24, 24);
		GameDriver.onGameThread(() -> ammo.lastHitTime -= GameConstants.itemRespawnTimes[0]);
		GameDriver.waitFor("the item's return", () -> !ammo.hit);
		GameDriver.placePlayer(2 * 12, 11 * 12);
		GameDriver.holdUntil('8', "the med-kit", () -> itemOfType(4).hit);
		assertEquals(100, player().energy);
		GameDriver.placePlayer(8 * 12, 11 * 12);
		GameDriver.holdUntil('8', "the rocket ammo", () -> itemOfType(1).hit);
		// Rocket ammo is 0 after a reset, so one pickup gives the smaller of its amount and the
		// cap, here 5.
		assertEquals(5, player().ammo[1]);
		GameDriver.frames(3);
		// The meter follows the weapon in hand, still the rifle: 25 of 25 fills all 8 steps.
		assertEquals("the ammo meter shows the weapon in hand", 8, GameDriver.canvas().meterLevels[4]);
	}

	@Test
	public void aDoorNeedsItsCard() throws Exception {
		GameDriver.newGame(2, 0);
		GameCanvas canvas = GameDriver.canvas();
		GameDriver.placePlayer(84, 6 * 12);
		GameDriver.holdUntil('6', "the RED door's message", () -> canvas.screen == 6);
		GameDriver.press('5');
		GameDriver.waitFor("play", () -> canvas.screen == 0);
		// posX 108 = 9 * 12 puts the body's right edge at 119, against the door's column 10, which
		// starts at 120.
		GameDriver.holdUntil('6', "the wall", () -> player().posX == 108);
		GameDriver.holdUntil('8', "a step along the door", () -> player().centreRow == 8);
		GameDriver.frames(10);
		// While a locked door stays beside the player, lastDoor holds its cell, so the message
		// does not come back.
		assertEquals("the message shows once", 0, canvas.screen);
		// From centre column 7, column 10 lies outside the cells next to the player, so lastDoor
		// returns to -1 and the message can show again.
		GameDriver.holdUntil('4', "away from the door", () -> player().centreColumn == 7);
		GameDriver.holdUntil('6', "the message again", () -> canvas.screen == 6);
		GameDriver.press('5');
		assertEquals(13, GameDriver.level().tiles[6 * 20 + 10]);
		GameDriver.placePlayer(12, 7 * 12);
		GameDriver.holdUntil('6', "the RED card", () -> player().cards[0]);
		GameDriver.placePlayer(84, 6 * 12);
		GameDriver.holdUntil('6', "through the door", () -> player().posX > 130);
		// With cards[0] the RED door tile, 13, becomes floor tile 0.
		assertEquals(0, GameDriver.level().tiles[6 * 20 + 10]);
	}

	@Test
	public void theExitLeadsToTheNextLevelAndOpensIt() throws Exception {
		GameDriver.newGame(0, 0);
		GameCanvas canvas = GameDriver.canvas();
		GameDriver.onGameThread(() -> { canvas.levelReached = 0; player().cards[2] = true; player().ammo[3] = 7; });
		GameDriver.placePlayer(15 * 12, 13 * 12);
		GameDriver.holdUntil('6', "the next level", () -> canvas.screen == 7);
		GameDriver.waitFor("level 2", () -> canvas.screen == 0 && canvas.levelIndex == 1);
		assertEquals(24, player().posX);
		assertTrue("cards are kept", player().cards[2]);
		assertEquals("ammo is kept", 7, player().ammo[3]);
		assertEquals(1, canvas.levelReached);
		GameSettings stored = new GameSettings();
		assertEquals("the progress is saved", 1, stored.levelReached);
		GameDriver.onGameThread(() -> canvas.showMenuScreen());
		// As in GameDriver.newGame: '5', '2', one '6' for level index 1, then '5'; screen 4
		// follows only for an open level.
		GameDriver.keys("5265");
		assertEquals("level 2 is open", 4, canvas.menu.screen);
	}

	@Test
	public void startingTheLastLevelGivesTheRedAndGreenCards() throws Exception {
		GameDriver.start();
		GameDriver.onGameThread(() -> GameDriver.canvas().levelReached = 9);
		GameDriver.newGame(9, 0);
		assertTrue(player().cards[0]);
		assertTrue(player().cards[1]);
		assertFalse(player().cards[2]);
	}
}
