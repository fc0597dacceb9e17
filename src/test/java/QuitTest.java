/*
 * Checks that leaving through the in-game menu's exit entry closes the game and writes the saved
 * record. The test sets a known fire rate, opens the menu with the right soft key, remembers the
 * progress, then presses the key sequence that exits. It polls until LockNLoadROW.instance is
 * cleared, then reads the record's fields in their written order: a boolean, the progress as an
 * int, the fire rate and the level played as bytes, and the resume flag.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class QuitTest {
	@Test
	public void exitInTheInGameMenuSavesTheGameAndCloses() throws Exception {
		GameDriver.newGame(1, 0);
		GameDriver.onGameThread(() -> GameDriver.canvas().fireMode = 2);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitFor("the in-game menu", () -> GameDriver.canvas().screen == 1);
		int progress = GameDriver.canvas().levelReached;
		GameDriver.keys("2225");
		long end = System.currentTimeMillis() + 5000;
		while (LockNLoadROW.instance != null && System.currentTimeMillis() < end) Thread.sleep(20);
		assertNull("the game has closed", LockNLoadROW.instance);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(SaveTest.record()));
		// The first boolean of the record is not checked here, but it must be read to reach the
		// progress field.
		record.readBoolean();
		assertEquals("the progress", progress, record.readInt());
		assertEquals("the fire rate", 2, record.readByte());
		assertEquals("the level played", 1, record.readByte());
		assertTrue("a game to resume", record.readBoolean());
	}
}
