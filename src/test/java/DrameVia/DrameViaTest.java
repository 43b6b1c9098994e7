/*
 * Launches the game in a headless MicroEmulator and plays it through the emulator's key events,
 * polling the canvas and world state until each expected change appears. Every wait goes through
 * waitFor, which fails the test after 15 seconds. The menu helpers toMenu, choose, startGame,
 * nextLevel and playLevel move between screens by checking canvas.mode, canvas.state and fadeStep.
 * The private tile map is read by reflection and screen colours through the emulator's display
 * image. Several tests write to static game fields such as currentRecord or rankLevel, so the
 * state one test leaves is the state the next one starts from.
 */
package DrameVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;

/**
 * Drives the MIDlet as MicroEmulator runs it, once per run, with the keys a player presses. The
 * tests share that one MIDlet and run in name order; zExit comes last because it ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DrameViaTest {

	/**
	 * The negative values are the device key codes the emulator forwards; 42 and 35 equal MIDP's
	 * KEY_STAR and KEY_POUND.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6, STAR = 42, POUND = 35;

	/**
	 * Set once in startMidlet and shared by every test, because the MIDlet is launched only once
	 * per JVM.
	 */
	static DrameViaCanvas canvas;
	static GameWorld model;

	@BeforeClass
	public static void startMidlet() {
		// Launches only if no canvas exists yet. The system class loader makes the test and the
		// MIDlet see the same static ww_Main fields, and the memory record store leaves nothing on
		// disk between runs.
		if (ww_Main.gameCanvas == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "DrameVia.ww_Main" });
		}
		// The canvas is assigned before its repaint timer starts, so both must be non-null before
		// the tests rely on it.
		waitFor(() -> ww_Main.gameCanvas != null && ww_Main.gameCanvas.repaintTimer != null);
		canvas = ww_Main.gameCanvas;
		model = canvas.model;
	}

	/**
	 * Polls every 5 ms until the condition holds. Conditions may have side effects, as in job10,
	 * where each poll moves the player again.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Wraps the interrupt as unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(canvas.midlet).getDisplayAccess();
	}

	/**
	 * Releases right after the press with no delay, so this only reaches code that acts on the
	 * press event; hold keeps the key down across ticks.
	 */
	static void press(int key) {
		DisplayAccess display = display();
		display.keyPressed(key);
		display.keyReleased(key);
	}

	static void hold(int key, long ms) {
		display().keyPressed(key);
		sleep(ms);
		display().keyReleased(key);
	}

	/** Waits for count more game ticks, then for that tick's update to end. */
	static void ticks(int count) {
		int end = model.frameCounter + count;
		// Uses >= so the wait still ends if the counter jumps past end between polls.
		waitFor(() -> model.frameCounter >= end);
		sleep(30);
	}

	/** Waits until a menu or text screen has faded in and takes keys. */
	static void screen(int state) {
		// Keys are ignored until fadeStep passes 15 (see job05), so waiting for this prevents a
		// lost press.
		waitFor(() -> canvas.mode != ww_Main.modePlay && canvas.state == state && canvas.fadeStep > 15);
	}

	static void playing() {
		waitFor(() -> canvas.mode == ww_Main.modePlay);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare with 0xRRGGBB literals.
		return rgb[0] & 0xffffff;
	}

	static byte[][] tiles() throws Exception {
		// tileMap is private, so it is read by reflection; it is indexed [x][y], as enterDoor uses
		// it.
		Field field = GameWorld.class.getDeclaredField("tileMap");
		field.setAccessible(true);
		return (byte[][]) field.get(model);
	}

	static GameState player() {
		return model.actors[GameWorld.playerIndex];
	}

	static void place(GameState actor, int x, int y) {
		actor.x = x;
		actor.y = y;
		// Clears speed so the actor does not carry momentum away from the new spot.
		actor.speedX = 0;
		actor.speedY = 0;
	}

	static int live(int kind) {
		int count = 0;
		for (GameState actor : model.actors)
			if (actor.health > 0 && actor.kind == kind)
				count++;
		return count;
	}

	static boolean effectAlive(int id) {
		for (GameState effect : model.effects)
			if (effect.health > 0 && effect.currentValue == id)
				return true;
		return false;
	}

	/** From any screen back to the main menu. */
	static void toMenu() {
		// Loops until the menu of state 4 has faded in. For example, from play: SOFT opens state
		// 1, DOWN moves to item 2, and FIRE returns to state 4. Any other screen that has faded in
		// is advanced with FIRE, and a screen still fading is simply waited on.
		while (!(canvas.mode != ww_Main.modePlay && canvas.state == 4 && canvas.fadeStep > 15)) {
			if (canvas.mode == ww_Main.modePlay) {
				press(SOFT);
				screen(1);
			} else if (canvas.state == 1) {
				press(DOWN);
				waitFor(() -> canvas.menuIndex == 2);
				press(FIRE);
				screen(4);
			} else if (canvas.fadeStep > 15) {
				press(FIRE);
				sleep(50);
			} else {
				sleep(20);
			}
		}
	}

	static void choose(int item, int selectKey) {
		toMenu();
		// The menu wraps from 5 to 1 (job03), so stepping DOWN always reaches items 1 to 5. Each
		// step waits for the index to change so that no press lands during the move.
		while (canvas.menuIndex != item) {
			int from = canvas.menuIndex;
			press(DOWN);
			waitFor(() -> canvas.menuIndex != from);
		}
		press(selectKey);
	}

	static void startGame() {
		choose(1, FIRE);
		screen(5);
		press(FIRE);
		playing();
	}

	/** Opens the door of the level in play with enough kills, and plays on to the next level. */
	static void throughDoor() throws Exception {
		enterDoor(GameWorld.clubThreshold);
		nextLevel();
	}

	static void nextLevel() {
		screen(3);
		press(FIRE);
		screen(5);
		press(FIRE);
		playing();
	}

	static void enterDoor(int kills) throws Exception {
		byte[][] map = tiles();
		// Scans column by column and uses the first cell holding 71. The kill count is cast to
		// byte. If no such cell exists nothing changes, and a later wait times out.
		for (int x = 0; x < map.length; x++)
			for (int y = 0; y < map[x].length; y++)
				if (map[x][y] == 71) {
					player().kills = (byte) kills;
					place(player(), x * GameWorld.tileSize, y * GameWorld.tileSize);
					return;
				}
	}

	/** Reaches play on the given level through the game's own doors. */
	static void playLevel(int level) throws Exception {
		// Continues from a state 3 screen. If the game is not in play or is past the target level,
		// it restarts at level 0 and goes through doors. Example: in play on level 1 with target
		// 3, that is two calls to throughDoor.
		if (canvas.mode != ww_Main.modePlay && canvas.state == 3 && GameWorld.levelNumber < level)
			nextLevel();
		if (canvas.mode != ww_Main.modePlay || GameWorld.levelNumber > level)
			startGame();
		while (GameWorld.levelNumber < level)
			throughDoor();
	}

	@Test
	public void job01Start() {
		assertEquals(0, canvas.state);
		assertEquals(ww_Main.modeScreen, canvas.mode);
		// The start screen is only checked once its fade and flash counters reach 17 and 60 and
		// the pixel at (88,110) shows the expected colour.
		waitFor(() -> canvas.fadeStep == 17 && canvas.flashFrames == 60);
		waitFor(() -> pixel(88, 110) == 0xff60c0);
		// Passes once any of the first three sparks has left the y value -30.
		waitFor(() -> canvas.sparks[0][1] != -30 || canvas.sparks[1][1] != -30 || canvas.sparks[2][1] != -30);
		assertNotNull(canvas.soundPlayer.sounds[5]);
	}

	@Test
	public void job02Loading() {
		screen(0);
		// LEFT on screen 0 leads through state 9 to the menu. After that, all 118 resources are
		// counted as loaded and the load stream and title image are null.
		press(LEFT);
		waitFor(() -> canvas.state == 9);
		screen(4);
		assertEquals(118, model.resourceCount);
		assertEquals(118, model.resourceIndex);
		assertNull(model.dataStream);
		assertNull(model.titleCharImage);
		assertNotNull(model.tileImages[41]);
		assertNotNull(model.effectFrames[24][2]);
	}

	@Test
	public void job03MainMenuWrapsBothWays() {
		toMenu();
		assertEquals(1, canvas.menuIndex);
		press(UP);
		waitFor(() -> canvas.menuIndex == 5);
		press(DOWN);
		waitFor(() -> canvas.menuIndex == 1);
		press(DOWN);
		waitFor(() -> canvas.menuIndex == 2);
		press(UP);
		waitFor(() -> canvas.menuIndex == 1);
	}

	@Test
	public void job04Rank() {
		// rankLevel is static. STAR cycles it 2, 3, 1 without leaving the menu, and job08 later
		// finds the last value copied into actors[1].direction.
		assertEquals(2, DrameViaCanvas.rankLevel);
		choose(3, STAR);
		waitFor(() -> DrameViaCanvas.rankLevel == 3);
		press(STAR);
		waitFor(() -> DrameViaCanvas.rankLevel == 1);
		assertEquals(4, canvas.state);
	}

	@Test
	public void job05HowToPlayIgnoresKeysWhileFading() {
		choose(2, FIRE);
		waitFor(() -> canvas.state == 8);
		// Entered while still fading, so the FIRE below must be ignored and state 8 must still be
		// showing afterwards.
		assertTrue(canvas.fadeStep <= 15);
		press(FIRE);
		screen(8);
		press(FIRE);
		screen(10);
		press(FIRE);
		screen(4);
	}

	@Test
	public void job06Support() {
		choose(4, POUND);
		screen(7);
		press(FIRE);
		screen(4);
	}

	@Test
	public void job08StartGame() {
		// SOFT selects a menu item just as FIRE does.
		choose(1, SOFT);
		screen(5);
		assertEquals(0, GameWorld.levelNumber);
		waitFor(() -> pixel(88, 140) == 0xff60c0);
		press(FIRE);
		playing();
		assertEquals(32, model.mapSize);
		assertEquals(3 * 16, player().x);
		assertEquals(220, player().health);
		assertEquals(0, player().kills);
		assertEquals(5, live(GameWorld.dirLeft));
		assertEquals(3, GameWorld.clubThreshold);
		assertEquals(DrameViaCanvas.rankLevel, model.actors[1].direction);
	}

	@Test
	public void job09MoveAndJump() throws Exception {
		playLevel(0);
		// The value 29*16-1 = 463 is the bottom pixel row of tile row 28, resting on row 29.
		place(player(), 22 * 16, 29 * 16 - 1);
		ticks(2);
		display().keyPressed(RIGHT);
		waitFor(() -> player().x > 22 * 16 + 20 && effectAlive(GameWorld.typeSmoke));
		display().keyReleased(RIGHT);
		assertEquals(2, player().facing);
		assertEquals(0, player().yOffset);
		assertEquals(29 * 16 - 1, player().y);
		int x = player().x;
		// Key 52 is MIDP's KEY_NUM4; it moves the player left, like LEFT.
		display().keyPressed(52);
		waitFor(() -> player().x < x - 20);
		display().keyReleased(52);
		assertEquals(6, player().facing);
		assertEquals(1, player().yOffset);
		// Held for 100 ms so the jump input spans ticks. The player must rise above 434 and land
		// back at 463 with stage 0.
		hold(UP, 100);
		waitFor(() -> player().y < 29 * 16 - 30);
		waitFor(() -> player().stage == 0 && player().y == 29 * 16 - 1);
		ticks(2);
		assertEquals(model.clampCameraX(player().x), model.lastCameraX);
		waitFor(() -> pixel(4, 209) == 0x00ff00 || pixel(4, 209) == 0xff5500);
		waitFor(() -> pixel(4, 215) == 0xffff00);
	}

	@Test
	public void job10Shoot() throws Exception {
		playLevel(0);
		GameState dj = model.actors[1];
		assertTrue(dj.health > 0);
		display().keyPressed(FIRE);
		// Keeps the player on the target and fires until it dies. Each poll checks that 20 minus
		// the health is a multiple of tileFrameTable[0][0]. A dead target counts as 2, so 18 must
		// be a multiple too.
		waitFor(() -> {
			place(player(), dj.x, dj.y);
			int health = dj.health;
			assertEquals(0, (20 - Math.max(health, 2)) % model.tileFrameTable[0][0]);
			return health <= 0;
		});
		display().keyReleased(FIRE);
		waitFor(() -> player().kills == 1 && effectAlive(0));
	}

	@Test
	public void job11Records() throws Exception {
		playLevel(0);
		int x = 6 * 16, y = 29 * 16 - 1;
		assertEquals(101, tiles()[8][29]);
		place(player(), x, y);
		display().keyPressed(RIGHT);
		// Walking right from x 96 collects the item at cell [8][29]; afterwards that cell no
		// longer holds 101.
		waitFor(() -> GameWorld.recordsOwned[1] == 1);
		display().keyReleased(RIGHT);
		assertNotEquals(101, tiles()[8][29]);
		press(POUND);
		waitFor(() -> GameWorld.currentRecord == 1);
		assertEquals("* GET OUTTA MY CLUB *", model.getRecordName());
		waitFor(() -> pixel(50, 212) == 0x2222ff && pixel(64, 212) == 0xff0000);
		// Held for 150 ms so that STAR produces effect 11.
		hold(STAR, 150);
		waitFor(() -> effectAlive(11));
		press(POUND);
		waitFor(() -> GameWorld.currentRecord != 1 && GameWorld.recordsOwned[GameWorld.currentRecord] == 1);
	}

	@Test
	public void job12EnemiesAndDeath() throws Exception {
		playLevel(0);
		// Waits until one of effects 20 to 24 is alive, then keeps the player on actors[2] until
		// health falls.
		waitFor(() -> effectAlive(20) || effectAlive(21) || effectAlive(22) || effectAlive(23) || effectAlive(24));
		GameState dj = model.actors[2];
		int health = player().health;
		waitFor(() -> {
			place(player(), dj.x, dj.y);
			return player().health < health;
		});
		// Lowers health to 3 so the next hits end play, which leads to state 2 and then to the
		// menu.
		player().health = 3;
		waitFor(() -> {
			place(player(), dj.x, dj.y);
			return canvas.mode != ww_Main.modePlay;
		});
		screen(2);
		assertTrue(player().health <= 0);
		press(FIRE);
		screen(4);
	}

	@Test
	public void job13DoorAndLevels() throws Exception {
		playLevel(0);
		throughDoor();
		assertEquals(1, GameWorld.levelNumber);
		assertEquals(24, model.mapSize);
		assertEquals(1, live(GameWorld.kindEnemy));
		assertEquals(1, live(GameWorld.dirLeft));
		assertEquals(2, GameWorld.clubThreshold);
		throughDoor();
		assertEquals(2, GameWorld.levelNumber);
		assertEquals(32, model.mapSize);
		assertEquals(5, live(GameWorld.dirLeft));
	}

	@Test
	public void job14Pause() {
		if (canvas.mode != ww_Main.modePlay)
			startGame();
		int level = GameWorld.levelNumber;
		press(SOFT);
		screen(1);
		// While the pause menu is open, navigation must not advance frameCounter.
		int frame = model.frameCounter;
		press(UP);
		waitFor(() -> canvas.menuIndex == 2);
		press(DOWN);
		waitFor(() -> canvas.menuIndex == 1);
		assertEquals(frame, model.frameCounter);
		press(FIRE);
		playing();
		ticks(2);
		assertEquals(level, GameWorld.levelNumber);
		press(SOFT);
		screen(1);
		press(DOWN);
		waitFor(() -> canvas.menuIndex == 2);
		// POUND on item 2 of the pause menu leaves to the main menu.
		press(POUND);
		screen(4);
	}

	@Test
	public void job15SoundThrottle() {
		SoundPlayer sound = canvas.soundPlayer;
		assertNull(sound.sounds[6]);
		// After 500 ms of quiet, sound 3 plays. Sound 6, requested right after, stays unloaded,
		// and only loads once 550 ms have passed.
		waitFor(() -> System.currentTimeMillis() - sound.lastPlayTime > 500);
		sound.playSound(3);
		sound.playSound(6);
		assertNull(sound.sounds[6]);
		sleep(550);
		sound.playSound(6);
		assertNotNull(sound.sounds[6]);
	}

	@Test
	public void rule1WalkSpeedEqualBothWays() throws Exception {
		playLevel(0);
		assertEquals(speed(RIGHT), -speed(LEFT), 0.4);
	}

	static double speed(int key) {
		place(player(), 15 * 16, 29 * 16 - 1);
		ticks(2);
		display().keyPressed(key);
		ticks(4);
		int frame = model.frameCounter, x = player().x;
		ticks(20);
		// Divides by the ticks actually elapsed rather than by 20, because ticks can overshoot.
		double result = (double) (player().x - x) / (model.frameCounter - frame);
		display().keyReleased(key);
		return result;
	}

	@Test
	public void rule2RecordsCarryIntoBossAndResetOnEvenLevels() throws Exception {
		playLevel(0);
		place(player(), 18 * 16, 29 * 16 - 1);
		// Standing at x 288 collects item 2. It is still owned after the first door, but after the
		// second door only item 0 is owned and currentRecord is 0.
		waitFor(() -> GameWorld.recordsOwned[2] == 1);
		throughDoor();
		assertEquals(1, GameWorld.recordsOwned[2]);
		throughDoor();
		assertEquals(0, GameWorld.recordsOwned[2]);
		assertEquals(1, GameWorld.recordsOwned[0]);
		assertEquals(0, GameWorld.currentRecord);
	}

	@Test
	public void rule3DoorOpensOnlyAtKillThreshold() throws Exception {
		playLevel(2);
		// One kill short, the player stays in play for 5 ticks. At the threshold, state 3 appears
		// while levelNumber is still 2.
		enterDoor(GameWorld.clubThreshold - 1);
		ticks(5);
		assertEquals(ww_Main.modePlay, canvas.mode);
		enterDoor(GameWorld.clubThreshold);
		screen(3);
		assertEquals(2, GameWorld.levelNumber);
	}

	/** Shots are tried against still actors while the game is paused. */
	@Test
	public void rule4ShotColoursAndPrimateDamage() throws Exception {
		playLevel(3);
		press(SOFT);
		screen(1);
		// The paused game holds actors still. The assertions below show effect 11 leaving dj at 20
		// while 10 and 20 lower it to 15. The player loses 5 to id 21 but nothing to id 10. The
		// primate reads 45, 40 and then 39, and 34 once currentRecord is 1.
		GameState dj = model.actors[1], primate = model.actors[3];
		assertEquals(GameWorld.kindEnemy, primate.kind);
		assertEquals(20, shoot(dj, 11, 5));
		assertEquals(15, shoot(dj, 10, 5));
		assertEquals(15, shoot(dj, 20, 5));
		int health = player().health;
		assertEquals(health - 5, shoot(player(), 21, 5));
		assertEquals(health - 5, shoot(player(), 10, 5));
		assertEquals(45, shoot(primate, 12, 5));
		assertEquals(40, shoot(primate, 12, 5));
		assertEquals(39, shoot(primate, 12, 5));
		GameWorld.currentRecord = 1;
		assertEquals(34, shoot(primate, 12, 5));
		// Restores the default record so later tests are unaffected.
		GameWorld.currentRecord = 0;
		press(FIRE);
		playing();
	}

	static int shoot(GameState target, int id, int damage) {
		// Spawns the effect one pixel inside the target. Its direction field carries the damage,
		// and health 0 frees the slot again.
		int slot = model.findFreeEffect(target.x + 1, target.y + 1, 0, (byte) id, (byte) 10);
		model.effects[slot].direction = (byte) damage;
		Bounds bounds = new Bounds();
		bounds.left = target.x + 1;
		bounds.top = target.y + 1;
		model.checkEffectHit(bounds, (byte) slot);
		model.effects[slot].health = 0;
		return target.health;
	}

	@Test
	public void rule5Level3DoorEndsDemo() throws Exception {
		playLevel(3);
		assertEquals(2, live(GameWorld.dirLeft));
		assertEquals(3, GameWorld.clubThreshold);
		enterDoor(GameWorld.clubThreshold);
		// On level 3 the door leads to the same state 2 screen that death leads to, but the player
		// is still alive.
		screen(2);
		assertTrue(player().health > 0);
		press(FIRE);
		screen(4);
	}

	@Test
	public void zExit() {
		choose(5, FIRE);
		// Selecting item 5 stops the repaint timer. hintTimer must then stay fixed for 300 ms, and
		// the emulator's current MIDlet must no longer be this one.
		waitFor(() -> canvas.repaintTimer == null);
		int hint = DrameViaCanvas.hintTimer;
		sleep(300);
		assertEquals(hint, DrameViaCanvas.hintTimer);
		assertNotEquals(canvas.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
