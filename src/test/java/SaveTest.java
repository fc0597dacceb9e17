/*
 * Tests that a game in progress survives the in-game menu, a trip to the main menu and back, a
 * settings reload like the one at start-up, and a pause from the phone. Each test changes state on
 * the game thread, passes through the menus by key presses, and then checks the player, level and
 * canvas or the bytes of the saved record. The record helper reads record 1 of the store named
 * "record", which holds a boolean, the progress as an int, two bytes for the fire rate and the
 * level played, then the resume flag.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
	private final GameCanvas canvas() { return GameDriver.canvas(); }
	private final Player player() { return GameDriver.player(); }

	@Test
	public void theInGameMenuContinuesTheGameAsItWas() throws Exception {
		GameDriver.newGame(1, 0);
		GameDriver.holdUntil('6', "a run", () -> player().posX > 60);
		int x = player().posX;
		GameDriver.press(GameDriver.SOFT_RIGHT);
		// Menu screen 3 is the in-game menu; "25" then opens Options, screen 2, and "2585" comes
		// back to screen 3.
		GameDriver.waitFor("the in-game menu", () -> canvas().screen == 1 && canvas().menu.screen == 3);
		GameDriver.keys("25");
		assertEquals("Options", 2, canvas().menu.screen);
		GameDriver.keys("2585");
		assertEquals("back in the in-game menu", 3, canvas().menu.screen);
		// The right soft key in the menu returns to play, screen 0, with the run's position kept.
		GameDriver.press(GameDriver.SOFT_RIGHT);
		assertEquals(0, canvas().screen);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitFor("the in-game menu", () -> canvas().screen == 1);
		GameDriver.keys("5");
		GameDriver.waitFor("the game", () -> canvas().screen == 0);
		assertEquals(x, player().posX);
		assertEquals(1, canvas().levelIndex);
	}

	@Test
	public void mainMenuSavesTheGameAndResumeRestoresIt() throws Exception {
		GameDriver.newGame(2, 1);
		Level level = GameDriver.level();
		GameDriver.onGameThread(() -> { player().ammo[3] = 9; player().weapon = 3; player().energy = 60; player().lives = 2; });
		// The player is put on the card's row to pick it up, then placed before the door at row 6
		// so that running right passes column 10, x 120, and beyond 140.
		GameDriver.placePlayer(12, 7 * 12);
		GameDriver.holdUntil('6', "the RED card", () -> player().cards[0]);
		GameDriver.placePlayer(84, 6 * 12);
		GameDriver.holdUntil('6', "through the door", () -> player().posX > 140);
		// Kills the first object of type 11 and sets energy to 60, so the resumed game must show
		// exactly these values.
		GameDriver.onGameThread(() -> { GameDriver.firstOfType(11).health = 0; canvas().state.clear(); player().energy = 60; });
		int x = player().posX, y = player().posY;
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitFor("the in-game menu", () -> canvas().screen == 1);
		// "225" leaves the in-game menu for the main menu, where Resume must be the first entry.
		GameDriver.keys("225");
		assertEquals("Resume is first", 0, canvas().menu.menuIndex);
		GameDriver.press('5');
		GameDriver.waitFor("the resumed game", () -> canvas().screen == 0 && level.tiles.length > 0);
		assertEquals(x, player().posX);
		assertEquals(y, player().posY);
		assertEquals(60, player().energy);
		assertEquals(2, player().lives);
		assertEquals(3, player().weapon);
		assertEquals(9, player().ammo[3]);
		assertTrue(player().cards[0]);
		// Index 6 * 20 + 10 is row 6, column 10 of a 20-wide map; 0 there means the opened door
		// was saved.
		assertEquals("the door stays open", 0, level.tiles[6 * 20 + 10]);
		assertEquals(0, GameDriver.firstOfType(11).health);
		assertEquals("the item taken stays taken", true, GameDriver.firstOfType(7).hit);
		// On resume the view is centred on the player, so its offset equals x minus half the
		// screen width.
		assertEquals("the view is centred on him", x - (GameCanvas.screenWidth >> 1), level.cameraX - level.scrollX);
	}

	@Test
	public void aGameSavedBeforeStartUpIsKeptUntilResumed() throws Exception {
		GameDriver.newGame(1, 0);
		// Writes a save with canResume set, so the record holds a game to resume.
		GameDriver.onGameThread(() -> { canvas().canResume = true; canvas().settings.readFromGame(); canvas().settings.save(); });
		byte[] saved = record();
		GameDriver.onGameThread(() -> {
			// as at start-up: the settings are read before any level exists, and saved again
			Level played = canvas().level;
			canvas().level = null;
			canvas().settings = new GameSettings();
			canvas().level = new Level();
			canvas().settings.save();
			canvas().level = played;
		});
		// Saving again with fresh settings and an empty level must leave the earlier record byte
		// for byte unchanged.
		assertArrayEquals(saved, record());
		// The resume flag sits at offset 6: one byte for the first boolean, four for the progress
		// int, then one byte each for the fire rate and the level played.
		assertTrue(new DataInputStream(new ByteArrayInputStream(saved, 6, 1)).readBoolean());
	}

	@Test
	public void aPauseByThePhoneKeepsTheGameToResume() throws Exception {
		GameDriver.newGame(0, 0);
		// Progress is set to 0 so that reaching the second level must raise it to 1.
		GameDriver.onGameThread(() -> canvas().levelReached = 0);
		GameDriver.placePlayer(15 * 12, 13 * 12);
		// Screen 7 is shown between levels; the test then waits for play to resume on level index
		// 1.
		GameDriver.holdUntil('6', "the next level", () -> canvas().screen == 7);
		GameDriver.waitFor("level 2", () -> canvas().screen == 0 && canvas().levelIndex == 1);
		GameDriver.holdUntil('6', "a run", () -> player().posX > 60);
		int x = player().posX;
		// Calls pauseApp on the game thread as the phone would, which must save the game and offer
		// Resume.
		GameDriver.onGameThread(() -> LockNLoadROW.instance.pauseApp());
		assertTrue("Resume is offered", canvas().canResume);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(record()));
		saved.readBoolean();
		assertEquals("the progress", 1, saved.readInt());
		saved.skipBytes(2); // the fire rate and the level played
		assertTrue("a game to resume", saved.readBoolean());
		GameDriver.press('5');
		GameDriver.waitFor("the game", () -> canvas().screen == 0);
		assertEquals(x, player().posX);
	}

	static byte[] record() throws Exception {
		// Opening with false does not create the store, so this throws when nothing has been saved
		// yet.
		RecordStore store = RecordStore.openRecordStore("record", false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}
}
