/*
 * Fights the robot of level index 0: rifle shots wear it down until it dies and returns once its
 * revive time is up, its rockets drain the player's energy, lives and then the game, and a
 * hand-built record checks a short patrol leg.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class CombatTest {
	private final Player player() { return GameDriver.player(); }

	/** Stands the player below the robot of level 1, in its line, facing it */
	private Enemy faceTheRobot() throws Exception {
		GameDriver.newGame(0, 0);
		Enemy robot = GameDriver.firstOfType(12);
		GameDriver.placePlayer(robot.originX, robot.originY + 33);
		GameDriver.holdUntil('2', "facing up", () -> player().facing == 0);
		return robot;
	}

	@Test
	public void shotsHurtAPatrollerUntilItDiesAndItComesBackLater() throws Exception {
		Enemy robot = faceTheRobot();
		GameDriver.onGameThread(() -> GameDriver.canvas().fireMode = 2);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.waitFor("a hit with a spark", () -> robot.overlay != null);
		// The robot starts at 100, so after any number of 13-point hits, such as three leaving 61,
		// the loss divides by 13.
		assertEquals("rifle shots take 13 each", 0, (100 - robot.health) % 13);
		GameDriver.waitFor("its death", () -> robot.health == 0);
		GameDriver.press(GameDriver.SOFT_LEFT);
		int x = robot.originX;
		long dead = robot.lastHitTime;
		Thread.sleep(300);
		assertEquals("a dead patroller stays", x, robot.originX);
		assertEquals(0, robot.health);
		// Moving the death time back by a whole revive time makes the return due now instead of
		// after the wait.
		GameDriver.onGameThread(() -> robot.lastHitTime = dead - GameConstants.reviveTimes[0]);
		GameDriver.waitFor("its return", () -> robot.health == 100);
	}

	@Test
	public void enemyShotsTakeEnergyAndTheLastOfItALife() throws Exception {
		faceTheRobot();
		GameDriver.waitFor("a hit", () -> player().energy < 100);
		assertEquals("rockets take 25 each", 0, (100 - player().energy) % 25);
		GameDriver.frames(2);
		// The energy meter has 8 steps: energy 75 shows 75 * 8 / 100 = 6; the two frames let the
		// HUD update.
		assertEquals(player().energy * 8 / 100, GameDriver.canvas().meterLevels[0]);
		GameDriver.waitFor("the last of his energy", () -> player().lives == 2);
		// With lives left, Player.step restarts the player at full energy on the start point
		// placePlayer set.
		assertEquals(100, player().energy);
		assertEquals(player().startX, player().posX);
		assertEquals(player().startY, player().posY);
	}

	@Test
	public void withNoLivesLeftTheGameIsOver() throws Exception {
		faceTheRobot();
		GameDriver.onGameThread(() -> player().lives = 1);
		// With one life, the last of the energy takes lives to 0 and state to 2 instead of a
		// restart.
		GameDriver.waitFor("GAME OVER", () -> GameDriver.canvas().screen == 6 && player().state == 2);
		GameDriver.press('5');
		GameDriver.waitFor("the main menu", () -> GameDriver.canvas().screen == 1);
		assertFalse("no Resume", GameDriver.canvas().canResume);
		assertEquals(1, GameDriver.canvas().menu.menuIndex);
	}

	@Test
	public void aPatrollerWalksALegShorterThanSixteenPixels() throws Exception {
		GameDriver.newGame(0, 0);
		// a tank's record as a level file holds it, below the map, patrolling one cell right and back
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream record = new DataOutputStream(bytes);
		record.writeInt(0);
		record.writeInt(400);
		record.writeInt(16);
		record.writeInt(16);
		record.writeByte(2);
		record.writeShort(8);
		record.writeShort(400);
		record.writeShort(0);
		record.writeShort(400);
		record.writeByte(1);
		record.writeByte(11);
		Enemy tank = new Enemy(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// Swapped on the game thread, between frames, so the tank patrols alone.
		GameDriver.onGameThread(() -> GameDriver.level().enemies = new Enemy[] { tank });
		GameDriver.waitFor("the end of the first leg", () -> tank.pathIndex == 1);
		// The leg ends exactly one 12 px cell from its start.
		assertEquals(12, tank.originX);
	}
}
