/*
 * Plays level 1 and level 5 through a pause menu, story messages, lost ships, the game over offer,
 * the level's end, the background decorations and the Canvas being hidden. GameData, GameWorld and
 * LevelScreen's scroll fields are static and shared by all tests, so each test starts from
 * defaults() and ends in exit(). get reads any field through reflection, and pixels and colour
 * render into off-screen images so a drawn pixel can be compared with a sprite frame's own colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A level from start to end. The pause menu and hiding tests run the whole MIDlet,
 * with keys sent through the emulator's Display; the others drive a LevelScreen by hand the way
 * Screen does (onKey, tick, render). LevelScreen's and GameWorld's private parts are read by
 * reflection.
 */
public class LevelFlowTest {
	/**
	 * Game and soft keys come in as negative codes; digit keys use their character codes, so 49 is
	 * '1', 53 is '5' and 54 is '6'.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	Emulator emu;
	LevelScreen level;

	@Before
	public void defaults() {
		// Every test resets the static game settings, since an earlier test in the same JVM may
		// have changed them.
		Emulator.boot();
		GameData.sound = true;
		GameData.autoFire = false;
		GameData.lives = 3;
		GameData.selectedShip = 0;
		GameData.speedFactor = Fixed.ONE;
		GameData.unlockedLevels = 1;
		Arrays.fill(GameData.levelRanks, -1);
		GameWorld.reset();
	}

	@After
	public void exit() {
		// A test that ends by exiting has already left Screen.current null, and then there is
		// nothing to stop.
		if (emu != null && Screen.current != null) {
			emu.stop();
		}
		// Switching to no screen keeps a screen left over from this test from carrying into the
		// next one.
		Screen.switchTo(null);
	}

	/**
	 * A Class owner reads a static field, with no instance; otherwise an instance field. The loop
	 * climbs superclasses to the one that declares the field; if none does, getSuperclass ends in
	 * null, hasField throws, and the catch turns that into an AssertionError.
	 */
	static Object get(Object owner, String name) {
		try {
			Class c = owner instanceof Class ? (Class) owner : owner.getClass();
			while (!hasField(c, name)) {
				c = c.getSuperclass();
			}
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static boolean hasField(Class c, String name) {
		Field[] fields = c.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The tests below treat 0 as play, 1 as the pause menu, 2 as the level's end, 3 as game over
	 * and 4 as the revival offer.
	 */
	static int state(LevelScreen s) {
		return ((Integer) get(s, "state")).intValue();
	}

	static Fighter ship(LevelScreen s) {
		return (Fighter) get(s, "player");
	}

	/**
	 * How far the view's top is from the map's bottom, in whole pixels: with a 2000-pixel map and
	 * scrollY at 1580 it is 420.
	 */
	static int position() {
		return LevelScreen.mapHeight - Fixed.toInt(LevelScreen.scrollY);
	}

	/** LevelScreen's test for a story message on screen */
	static boolean message() {
		// A message is keyed at the current position; once the battle is over, the end page is
		// keyed at -1.
		return GameWorld.hasDialogAt(position()) || !GameWorld.isBattleActive() && GameWorld.hasDialogAt(-1);
	}

	/** the screen Screen takes over at its next frame */
	static RenderLoop switched() {
		return (RenderLoop) get(Screen.class, "next");
	}

	/**
	 * Emptying all three lists makes GameWorld see no enemy left, so the next tick ends the battle
	 * and shows the end page.
	 */
	static void noEnemyLeft() {
		((Vector) get(GameWorld.class, "enemies")).removeAllElements();
		((Vector) get(GameWorld.class, "bosses")).removeAllElements();
		((Vector) get(GameWorld.class, "towers")).removeAllElements();
	}

	/**
	 * GameWorld is static, so it is reset before the LevelScreen is built; run() loads the level
	 * on the test thread.
	 */
	void load(int n) {
		GameWorld.reset();
		level = new LevelScreen(n);
		level.run();
	}

	void ticks(int n) {
		for (int i = 0; i < n; i++) {
			level.tick();
		}
	}

	/** skips the story messages and ticks until the ship has flown in and is vulnerable */
	void flyIn() {
		// Soft right each tick closes any story message that would hold the world; at most 300
		// ticks, after which the assertion fails.
		for (int i = 0; i < 300 && (((Boolean) get(level, "entering")).booleanValue() || ship(level).state != 1); i++) {
			level.onKey(SOFT_RIGHT);
			level.tick();
		}
		assertEquals(1, ship(level).state);
	}

	/**
	 * getRGB fills the array row by row with ARGB values, which is why at() indexes y * width + x.
	 */
	static int[] pixels(LevelScreen s) {
		Image image = Image.createImage(Screen.width, Screen.height);
		s.render(image.getGraphics());
		int[] rgb = new int[Screen.width * Screen.height];
		image.getRGB(rgb, 0, Screen.width, 0, 0, Screen.width, Screen.height);
		return rgb;
	}

	/** the frame's own colour at its origin: what a draw at (x, y) leaves at (x, y) */
	static int colour(short frame) {
		Image image = Image.createImage(Screen.width, Screen.height);
		SpriteSheet.drawFrame(image.getGraphics(), frame, 100, 100);
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 100, 100, 1, 1);
		return rgb[0];
	}

	static int at(int[] rgb, int x, int y) {
		return rgb[y * Screen.width + x];
	}

	// ---- whole MIDlet

	void press(int key, String what, java.util.function.BooleanSupplier done) throws InterruptedException {
		// The key goes through the Display's queue to the game loop thread, so the result is
		// polled for instead of checked right away.
		emu.key(key);
		Emulator.await(what, done);
	}

	/** level 1 as the level choice starts it, with its first message skipped and the ship in */
	LevelScreen play() throws Exception {
		// Waiting for the main menu lets the MIDlet's start finish before level 1 is switched in;
		// the level opens with a story message, and soft right closes it.
		MenuFlowTest.awaitView(ScreenSwitch.MAIN);
		LevelScreen s = new LevelScreen(0);
		Screen.switchTo(s);
		Emulator.await("level loaded", () -> s.loaded && message());
		press(SOFT_RIGHT, "flown in", () -> !message() && !((Boolean) get(s, "entering")).booleanValue());
		return s;
	}

	@Test
	public void pauseMenuTogglesSoundAndAutoFireAndLeaves() throws Exception {
		emu = Emulator.start(true);
		LevelScreen s = play();
		// Soft left opens the pause menu; phase 1 is the end of its slide-in.
		press(SOFT_LEFT, "menu", () -> state(s) == 1 && ((MenuScreen) get(s, "menu")).phase == 1);
		MenuScreen menu = (MenuScreen) get(s, "menu");
		// The menu's rows are the very arrays held in soundItems and autoFireItems, so identity
		// shows a setting: sound[1] while sound is on, autoFire[0] while auto fire is off.
		short[][] items = (short[][]) get(menu, "itemSprites");
		assertEquals(5, items.length);
		short[][] sound = (short[][]) get(s, "soundItems");
		short[][] autoFire = (short[][]) get(s, "autoFireItems");
		assertSame(sound[1], items[1]);
		assertSame(autoFire[0], items[2]);
		press(DOWN, "sound item", () -> menu.getSelection() == 1);
		// Toggling puts the other array in the row's slot, here sound[0].
		press(FIRE, "sound off", () -> !GameData.isSoundEnabled() && items[1] == sound[0]);
		press(DOWN, "auto fire item", () -> menu.getSelection() == 2);
		press(FIRE, "auto fire on", () -> GameData.autoFire && items[2] == autoFire[1]);
		press(UP, "item 1", () -> menu.getSelection() == 1);
		press(UP, "resume item", () -> menu.getSelection() == 0);
		press(FIRE, "resumed", () -> state(s) == 0);
		// The scroll row is kept so the test can see the world moving again after resume.
		int y = LevelScreen.scrollY;
		Emulator.await("play goes on", () -> LevelScreen.scrollY != y);
		// main menu
		press(SOFT_LEFT, "menu", () -> state(s) == 1 && menu.phase == 1);
		// Three steps down reach row 3, which leaves for the menus in mode 0.
		for (int i = 1; i <= 3; i++) {
			int item = i;
			press(DOWN, "item " + i, () -> menu.getSelection() == item);
		}
		emu.key(FIRE);
		ScreenSwitch main = MenuFlowTest.awaitView(ScreenSwitch.MAIN);
		assertEquals(0, ((Integer) get(main, "mode")).intValue());
		// exit, the last item
		LevelScreen again = play();
		press(SOFT_LEFT, "menu", () -> state(again) == 1 && ((MenuScreen) get(again, "menu")).phase == 1);
		// Up from row 0 wraps to row 4, the last of the five.
		press(UP, "exit item", () -> ((MenuScreen) get(again, "menu")).getSelection() == 4);
		// Leaving the MIDlet clears Screen.current.
		press(SOFT_LEFT, "exit", () -> Screen.current == null);
	}

	@Test
	public void storyMessagesShowAtTheirPlaceAndTheEndPageAndSkip() {
		load(0);
		// Up to 100 ticks until the first message shows.
		for (int i = 0; i < 100 && !message(); i++) {
			level.tick();
		}
		assertEquals(330, position());
		Fighter ship = ship(level);
		int y = LevelScreen.scrollY;
		int shipY = ship.posY;
		// Five ticks while the message shows move neither the map nor the ship.
		ticks(5);
		assertEquals(y, LevelScreen.scrollY);
		assertEquals(shipY, ship.posY);
		// the panel at the top, grey right of the icon and above the text
		assertEquals(0xFF737373, at(pixels(level), Screen.width - 3, 1));
		// Soft right closes the message at once, and the next tick scrolls again.
		level.onKey(SOFT_RIGHT);
		assertFalse(message());
		level.tick();
		assertTrue(LevelScreen.scrollY < y);
		// the battle's end
		flyIn();
		noEnemyLeft();
		level.tick();
		assertTrue(message());
		// finishCounter is kept to see how it moves while the end page shows.
		int end = ((Integer) get(level, "finishCounter")).intValue();
		y = LevelScreen.scrollY;
		// this one at the bottom
		int lineHeight = Screen.smallFont.getHeight();
		int[] page = pixels(level);
		// The probe sits just above the bottom panel's text: two lines of lineHeight + 1 below it,
		// and the margins the panel keeps.
		assertEquals(0xFF737373, at(page, Screen.width - 3, Screen.height - (lineHeight + 1) * 2 - 5 - lineHeight - 3));
		// Fire, soft left and '5' each turn the page and each changes the picture; soft left opens
		// no pause menu while a message shows, and the third key closes the end page.
		int[] keys = { FIRE, SOFT_LEFT, 53 };
		for (int k = 0; k < keys.length; k++) {
			assertTrue(message());
			level.onKey(keys[k]);
			level.tick();
			assertEquals(0, state(level));
			int[] next = pixels(level);
			assertFalse(Arrays.equals(page, next));
			page = next;
		}
		assertFalse(message());
		// Three ticks ran but the counter rose by one: it stands still while the end page shows,
		// and only the tick after the close counts.
		assertEquals(end + 1, ((Integer) get(level, "finishCounter")).intValue());
		assertTrue(LevelScreen.scrollY < y);
	}

	@Test
	public void livesRespawnThenGameOverOffersARevivalThatFails() {
		GameData.lives = 2;
		load(0);
		flyIn();
		Fighter lost = ship(level);
		// With lives at 2, the lost ship stays in place for 30 more ticks before the respawn, and
		// a life is spent only when the new ship takes over.
		lost.takeDamage(1000);
		for (int i = 0; i < 30 && lost.state != 3; i++) {
			level.tick();
		}
		ticks(30);
		assertSame(lost, ship(level));
		assertEquals(2, GameData.lives);
		for (int i = 0; i < 20 && ship(level) == lost; i++) {
			level.tick();
		}
		assertNotSame(lost, ship(level));
		assertEquals(1, GameData.lives);
		// The new ship flies in again, as at the level's start.
		assertTrue(((Boolean) get(level, "entering")).booleanValue());
		// the last ship
		flyIn();
		// Losing the last ship leaves lives at 0 and the level in game over.
		ship(level).takeDamage(1000);
		for (int i = 0; i < 100 && state(level) != 3; i++) {
			level.tick();
		}
		assertEquals(3, state(level));
		assertEquals(0, GameData.lives);
		short[] frames = (short[]) get(level, "gameOverFrames");
		short shown = frames[((Integer) get(level, "gameOverFrame")).intValue()];
		// The centre pixel must be the colour of the game over frame now shown.
		assertEquals(colour(shown), at(pixels(level), Screen.width / 2, Screen.height / 2));
		// A key press in game over opens the revival offer, state 4; the checked prefix is that
		// offer's text.
		level.onKey(49);
		assertEquals(4, state(level));
		Dialog offer = (Dialog) get(level, "dialog");
		assertTrue(offer.text.startsWith("\u662f\u5426\u8981\u82b11\u5143\u539f\u5730\u590d\u6d3b"));
		// Accepting charges through the default Billing, which does not pay here, so a failure
		// dialog follows and lives stay at 0.
		level.onKey(SOFT_LEFT);
		Dialog failed = (Dialog) get(level, "dialog");
		assertTrue(failed.text.startsWith("\u8d2d\u4e70\u5931\u8d25"));
		assertEquals(0, GameData.lives);
		// Closing the dialog returns to game over, which then switches to the menus in mode 0.
		level.onKey(SOFT_RIGHT);
		assertEquals(3, state(level));
		for (int i = 0; i < 100 && switched() == null; i++) {
			level.tick();
		}
		assertEquals(0, ((Integer) get(switched(), "mode")).intValue());
	}

	@Test
	public void levelEndClosesTheCurtainFliesOutAndRecordsTheLevel() {
		load(0);
		flyIn();
		// The ship starts at x 60 so its flight to the centre, x 120, is a real move.
		ship(level).setPosition(Fixed.fromInt(60), ship(level).posY);
		noEnemyLeft();
		level.tick();
		assertTrue(message());
		level.onKey(SOFT_RIGHT);
		int n = 0;
		// After the end page closes, the level stays in play for exactly 101 ticks and then turns
		// to state 2.
		while (n < 200 && state(level) == 0) {
			level.tick();
			n++;
		}
		assertEquals(2, state(level));
		assertEquals(101, n);
		// These totals are set after the battle but before the level records them, so the recorded
		// rows must come from them.
		Stats.score = 500;
		Stats.coinPickups = 3;
		Fighter ship = ship(level);
		int lowest = Fixed.toInt(ship.posY);
		boolean centred = false;
		for (int i = 0; i < 200 && switched() == null; i++) {
			level.tick();
			// The ship must reach the centre column while higher than it was when the level ended.
			centred |= Fixed.toInt(ship.posX) == Screen.width / 2 && Fixed.toInt(ship.posY) < lowest;
			if (i == 20) {
				int[] rgb = pixels(level);
				// By the 21st tick the curtain covers column 29 from the left and column width -
				// 30 from the right, while column 31 still shows the level.
				assertEquals(0xFF000000, at(rgb, 29, 150));
				assertEquals(0xFF000000, at(rgb, Screen.width - 30, 150));
				assertTrue(at(rgb, 31, 150) != 0xFF000000);
			}
		}
		assertTrue(centred);
		// The ship leaves at least 50 pixels above the screen before the switch to mode 11, the
		// results.
		assertTrue(Fixed.toInt(ship.posY) <= -50);
		assertEquals(11, ((Integer) get(switched(), "mode")).intValue());
		// Finishing level index 0 unlocks a second level, and the score and coins land in the
		// first two stat rows.
		assertEquals(2, GameData.unlockedLevels);
		assertEquals(500, GameData.statRow0);
		assertEquals(3, GameData.statRow1);
		assertEquals(GameData.rankFrameIndex, GameData.levelRanks[0]);
	}

	@Test
	public void cloudsAndExplosionsDriftDownAndStartAgainAbove() {
		// Levels 0 and 1 keep clouds in the enemies array; 4 and 7 keep explosions instead; either
		// way there are five.
		int[] levels = { 0, 1, 4, 7 };
		for (int l = 0; l < levels.length; l++) {
			GameWorld.reset();
			level = new LevelScreen(levels[l]);
			// the same spots every run
			((Random) get(level, "random")).setSeed(3);
			level.run();
			boolean clouds = levels[l] < 2;
			Object[] shown = (Object[]) get(level, clouds ? "enemies" : "explosions");
			assertEquals(5, shown.length);
			assertEquals(null, get(level, clouds ? "explosions" : "enemies"));
			int speed = ((Integer) get(level, clouds ? "enemySpeed" : "explosionSpeed")).intValue();
			// Decorations fall 5 pixels per tick faster than the map scrolls.
			assertEquals(LevelScreen.scrollSpeed + Fixed.fromInt(5), speed);
			noEnemyLeft();
			int restarts = 0;
			boolean drawn = false;
			// fewer than the 100 ticks after which a level without enemies ends
			for (int t = 0; t < 90; t++) {
				level.onKey(SOFT_RIGHT);
				int[] y = new int[5];
				for (int i = 0; i < 5; i++) {
					y[i] = ((Integer) get(shown[i], "posY")).intValue();
				}
				int scrollY = LevelScreen.scrollY;
				level.tick();
				// while a story message holds the world they wait too
				boolean held = scrollY == LevelScreen.scrollY;
				for (int i = 0; i < 5; i++) {
					int now = ((Integer) get(shown[i], "posY")).intValue();
					// A decoration that did not move by speed, or stay put while held, was placed
					// again: it must have passed the screen's bottom and now sit at a multiple of
					// 50 pixels, between -1000 and 0, with finished cleared.
					if (now != (held ? y[i] : y[i] + speed)) {
						// below the screen it is started again above the screen
						restarts++;
						assertTrue(Fixed.toInt(y[i] + speed) > Screen.height);
						assertEquals(0, Fixed.toInt(now) % 50);
						assertTrue(now <= 0 && Fixed.toInt(now) > -1000);
						assertEquals(0, ((Integer) get(shown[i], "finished")).intValue());
					}
				}
				// At least one tick in the run must show a decoration drawn where its fields say.
				drawn |= drawnAt(shown, clouds);
			}
			assertTrue("level " + levels[l], restarts > 0);
			assertTrue("level " + levels[l], drawn);
		}
	}

	/** the last decoration in the open middle of the screen shows, and a cloud its shadow */
	boolean drawnAt(Object[] shown, boolean clouds) {
		// Only a decoration centred on screen between rows 40 and 240 is probed; the last one in
		// the array is checked first.
		for (int i = shown.length - 1; i >= 0; i--) {
			short frame = frameOf(shown[i], "frames");
			int x = Fixed.toInt(((Integer) get(shown[i], "posX")).intValue());
			int y = Fixed.toInt(((Integer) get(shown[i], "posY")).intValue());
			if (y < 40 || y > 240 || x < 0 || x >= Screen.width) {
				continue;
			}
			int[] rgb = pixels(level);
			assertEquals(colour(frame), at(rgb, x, y));
			if (!clouds) {
				return true;
			}
			// the shadow's bottom right corner, if no cloud covers it
			short shadow = frameOf(shown[i], "shadows");
			// The shadow is drawn 24 pixels right of and 40 below its cloud; the probe is 2 pixels
			// inside its bottom right corner.
			int sx = x + 24 + SpriteSheet.frameWidth(shadow) / 2 - 2;
			int sy = y + 40 + SpriteSheet.frameHeight(shadow) / 2 - 2;
			for (int j = 0; j < shown.length; j++) {
				short body = frameOf(shown[j], "frames");
				int bx = Fixed.toInt(((Integer) get(shown[j], "posX")).intValue());
				int by = Fixed.toInt(((Integer) get(shown[j], "posY")).intValue());
				// A cloud covering the probe would hide the shadow, so nothing is proved for this
				// tick.
				if (Math.abs(sx - bx) <= SpriteSheet.frameWidth(body) / 2 && Math.abs(sy - by) <= SpriteSheet.frameHeight(body) / 2) {
					return false;
				}
			}
			// A probe past the right edge or at row 250 or below is not checked.
			if (sx >= Screen.width || sy >= 250) {
				return false;
			}
			assertEquals(colour(shadow), at(rgb, sx, sy));
			return true;
		}
		return false;
	}

	static short frameOf(Object decoration, String name) {
		// The frame now shown is the named frame array's entry at frameIndex.
		return ((short[]) get(decoration, name))[((Integer) get(decoration, "frameIndex")).intValue()];
	}

	@Test
	public void hidingAndShowingKeepsTheLevel() throws Exception {
		emu = Emulator.start(true);
		LevelScreen s = play();
		Screen screen = emu.screen();
		Display display = Display.getDisplay(emu.midlet);
		// '6' starts the ship moving right.
		press(54, "moving right", () -> ship(s).velocityX > 0);
		// Showing a Form hides the Canvas, and Screen marks itself hidden.
		display.setCurrent(new Form("call"));
		Emulator.await("hidden", () -> ((Boolean) get(screen, "hidden")).booleanValue());
		int y = LevelScreen.scrollY;
		int x = ship(s).posX;
		// For 300 ms while hidden, neither the map nor the ship may move.
		Thread.sleep(300);
		assertEquals(y, LevelScreen.scrollY);
		assertEquals(x, ship(s).posX);
		display.setCurrent(screen);
		Emulator.await("shown", () -> !((Boolean) get(screen, "hidden")).booleanValue());
		// play goes on where it was, with the ship stopped
		assertEquals(0, state(s));
		// On show the ship is stopped, so the key's motion does not carry on.
		assertEquals(0, ship(s).velocityX);
		assertEquals(0, ship(s).velocityY);
		Emulator.await("play goes on", () -> LevelScreen.scrollY != y);
		// The map scrolls again, yet the stopped ship keeps its x.
		assertEquals(x, ship(s).posX);
		// the pause menu stays open
		press(SOFT_LEFT, "menu", () -> state(s) == 1 && ((MenuScreen) get(s, "menu")).phase == 1);
		display.setCurrent(new Form("call"));
		Emulator.await("hidden", () -> ((Boolean) get(screen, "hidden")).booleanValue());
		display.setCurrent(screen);
		Emulator.await("shown", () -> !((Boolean) get(screen, "hidden")).booleanValue());
		// 200 ms after being shown again, the pause menu must still be open and fully slid in.
		Thread.sleep(200);
		assertEquals(1, state(s));
		assertEquals(1, ((MenuScreen) get(s, "menu")).phase);
	}

	@Test
	public void theFortressOfLevel5FallsToShotsFromBelowItsGunsAndTheLevelEnds() {
		// Auto fire keeps the ship shooting without a key.
		GameData.autoFire = true;
		load(4);
		flyIn();
		Vector enemies = (Vector) get(GameWorld.class, "enemies");
		Fortress fortress = null;
		// The loop stops at the first Fortress in the enemies list.
		for (int i = 0; fortress == null; i++) {
			fortress = enemies.elementAt(i) instanceof Fortress ? (Fortress) enemies.elementAt(i) : null;
		}
		FortressGun[][] guns = (FortressGun[][]) get(fortress, "guns");
		for (int i = 0; i < 5000 && switched() == null; i++) {
			Fighter ship = ship(level);
			// Each tick the ship is healed and put 40 pixels above the bottom, under the first gun
			// of the fortress's open group that still has state 1.
			ship.restoreHealth();
			// at the bottom, under a gun of the open group that is still up
			FortressGun[] open = fortress.group < guns.length ? guns[fortress.group] : new FortressGun[0];
			for (int n = 0; n < open.length; n++) {
				if (open[n].state == 1) {
					ship.setPosition(open[n].posX, Fixed.fromInt(Screen.height - 40));
					ship.setVelocity(0, 0);
					break;
				}
			}
			level.onKey(SOFT_RIGHT);
			level.tick();
		}
		// The fortress ends in state 3, the results follow, and finishing level index 4 makes 6
		// levels open.
		assertEquals(3, fortress.state);
		assertEquals(11, ((Integer) get(switched(), "mode")).intValue());
		assertEquals(6, GameData.unlockedLevels);
	}
}
