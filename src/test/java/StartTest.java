import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsToTheMainMenu() throws Exception {
		GameDriver.start();
		GameCanvas canvas = GameDriver.canvas();
		assertEquals(0, canvas.menu.screen);
		assertNotNull(canvas.level);
		GameDriver.keys('5', '2', '5', '5');
		GameDriver.waitFor("level 1", () -> canvas.screen == 0);
		GameDriver.waitFor("intro", () -> canvas.screen == 6);
		System.out.println("pos " + GameDriver.player().posX + "," + GameDriver.player().posY);
		GameDriver.press('5');
		GameDriver.waitFor("play", () -> canvas.screen == 0);
		GameDriver.hold('6', 500);
		System.out.println("pos " + GameDriver.player().posX + "," + GameDriver.player().posY);
	}
}
