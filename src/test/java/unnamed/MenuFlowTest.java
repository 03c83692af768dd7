/*
 * Starts the MIDlet for each test and steps through its menus: loading, help and about pages, ship
 * and skill choice with purchases, level choice, results, saved settings and pointer taps.
 * GameData is static, so defaults() resets it before each start, and start(true) also deletes the
 * saved record store. awaitView polls until Screen runs a loaded ScreenSwitch in the wanted view
 * with no dialog, and Held is a screen whose load the test can hold open and then release.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starting the game and using its menus, each from the MIDlet's start: keys and taps go in
 * through the emulator's Display, and the tests look at the screen Screen runs, its MenuScreen
 * and GameData.
 */
public class MenuFlowTest {
	/**
	 * Game and soft keys arrive as negative codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	Emulator emu;

	@Before
	public void defaults() {
		GameData.sound = true;
		GameData.autoFire = false;
		GameData.lives = 3;
		GameData.selectedShip = 0;
		GameData.unlockedLevels = 1;
		Arrays.fill(GameData.levelRanks, -1);
		// Four rows of item flags, one per ship type, all locked again.
		for (int i = 0; i < 4; i++) {
			Arrays.fill(GameData.itemUnlocked[i], false);
		}
	}

	@After
	public void exit() {
		// A test that ended by exiting has already left Screen.current null.
		if (emu != null && Screen.current != null) {
			emu.stop();
		}
	}

	static ScreenSwitch menus() {
		RenderLoop s = Screen.current;
		// null unless Screen runs a ScreenSwitch that has finished loading.
		return s instanceof ScreenSwitch && s.loaded ? (ScreenSwitch) s : null;
	}

	/** waits until the menus show view with the slide-in done */
	static ScreenSwitch awaitView(int view) throws InterruptedException {
		// The menu's phase 1 is the end of its slide-in; an open dialog also keeps waiting.
		Emulator.await("view " + view, () -> menus() != null && menus().view == view && menus().menu.phase == 1
				&& menus().dialog == null);
		return menus();
	}

	void press(int key, String what, java.util.function.BooleanSupplier done) throws InterruptedException {
		emu.key(key);
		Emulator.await(what, done);
	}

	/** a screen whose load waits for release() */
	static class Held extends RenderLoop {
		final Object gate = new Object();
		boolean open;
		int ticks;
		/**
		 * run blocks until release() opens the gate; an interrupt returns without ever marking the
		 * screen loaded.
		 */
		public void run() {
			synchronized (gate) {
				while (!open) {
					try {
						gate.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			markLoaded();
		}
		void release() {
			synchronized (gate) {
				open = true;
				gate.notifyAll();
			}
		}
		public void tick() { ticks++; }
		/**
		 * A full red screen shows in a paint once Screen draws this screen itself.
		 */
		public void render(Graphics g) { g.setColor(0xFF0000); g.fillRect(0, 0, Screen.width, Screen.height); }
		public void onShow() {}
		public void onHide() {}
		public void onKey(int keyCode) {}
		public void onPointer(int x, int y) {}
	}

	@Test
	public void startShowsLoadingThenMainMenuAndExits() throws Exception {
		emu = Emulator.start(true);
		Emulator.await("the Screen shown", () -> emu.screen() != null);
		ScreenSwitch main = awaitView(ScreenSwitch.MAIN);
		// Loading ends at 100 before the main menu shows.
		assertEquals(100, LoadingScreen.progress);
		// while a screen loads the bar shows its progress; once loaded it is ticked and drawn
		Held held = new Held();
		Screen.switchTo(held);
		Emulator.await("switch", () -> Screen.current == held);
		// At 50, the bar on row height / 2 + 4 is green at x 60 and black at x 170; the masks drop
		// the alpha byte.
		LoadingScreen.setProgress(50);
		int[] bar = emu.paint();
		int barY = Screen.height / 2 + 4;
		assertEquals(0x00C000, bar[barY * Screen.width + 60] & 0xFFFFFF);
		assertEquals(0, bar[barY * Screen.width + 170] & 0xFFFFFF);
		held.release();
		// After release the screen is loaded, ticked and drawn red.
		Emulator.await("ticks", () -> held.ticks > 2);
		assertEquals(0xFF0000, emu.paint()[0] & 0xFFFFFF);
		Screen.switchTo(new ScreenSwitch(0));
		main = awaitView(ScreenSwitch.MAIN);
		// up from the first item wraps to the last, exit
		ScreenSwitch m = main;
		press(UP, "exit item", () -> m.menu.getSelection() == 5);
		press(FIRE, "exit", () -> Screen.current == null);
	}

	@Test
	public void helpAndAboutPagesTurnWithUpAndDown() throws Exception {
		emu = Emulator.start(true);
		ScreenSwitch m = awaitView(ScreenSwitch.MAIN);
		// Row 3 of the main menu opens help and row 4 opens about.
		for (int i = 1; i <= 3; i++) {
			int item = i;
			press(DOWN, "item " + i, () -> m.menu.getSelection() == item);
		}
		press(FIRE, "help", () -> m.view == ScreenSwitch.HELP);
		awaitView(ScreenSwitch.HELP);
		int[] first = emu.paint();
		// Down shows a different page, and up brings back the first one pixel for pixel.
		press(DOWN, "page 2", () -> !Arrays.equals(first, emu.paint()));
		press(UP, "page 1", () -> Arrays.equals(first, emu.paint()));
		emu.key(SOFT_RIGHT);
		awaitView(ScreenSwitch.MAIN);
		for (int i = 1; i <= 4; i++) {
			int item = i;
			press(DOWN, "item " + i, () -> m.menu.getSelection() == item);
		}
		emu.key(FIRE);
		awaitView(ScreenSwitch.ABOUT);
		emu.key(FIRE);
		awaitView(ScreenSwitch.MAIN);
	}

	@Test
	public void shipChoiceAndSkillPurchase() throws Exception {
		// There are four ship types, and names 1 to 3 must be these exact strings.
		assertEquals(4, GameData.shipTypes.length);
		assertEquals("\u795e\u76fe\u6218\u673a", GameData.shipTypes[1]);
		assertEquals("\u51e4\u51f0\u6218\u673a", GameData.shipTypes[2]);
		assertEquals("\u5e7b\u5f71\u6218\u673a", GameData.shipTypes[3]);
		emu = Emulator.start(true);
		awaitView(ScreenSwitch.MAIN);
		emu.key(FIRE);
		ScreenSwitch m = awaitView(ScreenSwitch.SHIPS);
		assertEquals(0, m.menu.getActiveIndex());
		press(RIGHT, "ship 1", () -> m.menu.getActiveIndex() == 1);
		press(LEFT, "ship 0", () -> m.menu.getActiveIndex() == 0);
		// Left from ship 0 wraps round to ship 3.
		press(LEFT, "ship 3", () -> m.menu.getActiveIndex() == 3);
		press(DOWN, "skill 1", () -> m.menu.getSelection() == 1);
		// a locked skill is offered; the billing stand-in answers unpaid
		press(FIRE, "offer", () -> m.dialog != null);
		assertEquals("\u662f", m.dialog.leftLabel);
		// Fire on the offer tries the purchase; the default Billing does not pay, so the skill
		// stays locked.
		press(FIRE, "failure", () -> m.dialog != null && m.dialog.text.startsWith("\u8d2d\u4e70\u5931\u8d25"));
		assertFalse(GameData.itemUnlocked[3][1]);
		press(SOFT_RIGHT, "closed", () -> m.dialog == null);
		// a service that answers paid, from test code
		Billing.service = new Billing() {
			protected boolean charge(String item) {
				return true;
			}
		};
		try {
			press(FIRE, "offer", () -> m.dialog != null);
			// A successful purchase shows a dialog with no left label, and the skill is unlocked.
			press(FIRE, "bought", () -> m.dialog != null && m.dialog.leftLabel == null
					&& m.dialog.text.startsWith("\u606d\u559c"));
			assertTrue(GameData.itemUnlocked[3][1]);
		} finally {
			// The default Billing comes back even if the test fails, so later tests are not
			// charged as paid.
			Billing.service = new Billing();
		}
		press(SOFT_RIGHT, "closed", () -> m.dialog == null);
		// Soft left confirms the ship and opens the level choice with ship 3 selected.
		emu.key(SOFT_LEFT);
		awaitView(ScreenSwitch.LEVELS);
		assertEquals(3, GameData.selectedShip);
	}

	@Test
	public void levelChoiceStartsTheLevel() throws Exception {
		GameData.unlockedLevels = 3;
		emu = Emulator.start(true);
		awaitView(ScreenSwitch.MAIN);
		emu.key(FIRE);
		awaitView(ScreenSwitch.SHIPS);
		emu.key(SOFT_LEFT);
		ScreenSwitch m = awaitView(ScreenSwitch.LEVELS);
		// With 3 levels open, the choice starts on index 2, the last open level.
		assertEquals(2, m.menu.getActiveIndex());
		press(LEFT, "level 1", () -> m.menu.getActiveIndex() == 1);
		press(FIRE, "level screen", () -> Screen.current instanceof LevelScreen);
		// The chosen index is kept in level before LevelScreen loads.
		assertEquals(1, m.level);
		Emulator.await("level loaded", () -> Screen.current.loaded);
	}

	@Test
	public void resultsShowTheLastLevelThenLevelChoice() throws Exception {
		emu = Emulator.start(true);
		awaitView(ScreenSwitch.MAIN);
		Stats.resetStats();
		Stats.score = 900;
		Stats.possibleScore = 1000;
		Stats.coinPickups = 12;
		Stats.coinDrops = 20;
		Stats.energyPickups = 5;
		Stats.energyDrops = 5;
		// as LevelScreen ends a level
		GameData.completeLevel(0);
		Screen.switchTo(new ScreenSwitch(11));
		// Row 3 is the score as a percent of the possible score: 900 * 100 / 1000 = 90.
		assertArrayEquals(new int[] { 900, 12, 5, 90, 1070 }, new int[] { GameData.statRow0, GameData.statRow1,
				GameData.statRow2, GameData.statRow3, GameData.statRow4 });
		// 1070 of 1250 is 85 %: rank 1 of 0 (best) to 3
		assertEquals(1, GameData.rankOf(GameData.statRow4));
		assertEquals(1, GameData.levelRanks[0]);
		assertEquals(2, GameData.unlockedLevels);
		awaitView(ScreenSwitch.RESULTS);
		emu.key(FIRE);
		ScreenSwitch m = awaitView(ScreenSwitch.LEVELS);
		// After the results, the level choice starts on index 1, the level just unlocked.
		assertEquals(1, m.menu.getActiveIndex());
	}

	@Test
	public void settingsAndProgressAreReadBackOnTheNextStart() throws Exception {
		emu = Emulator.start(true);
		ScreenSwitch m = awaitView(ScreenSwitch.MAIN);
		press(DOWN, "sound item", () -> m.menu.getSelection() == 1);
		press(FIRE, "sound off", () -> !GameData.isSoundEnabled());
		press(DOWN, "auto fire item", () -> m.menu.getSelection() == 2);
		press(FIRE, "auto fire on", () -> GameData.autoFire);
		GameData.lives = 2;
		GameData.unlockedLevels = 4;
		GameData.levelRanks[1] = 0;
		GameData.itemUnlocked[2][1] = true;
		GameData.selectedShip = 2;
		// Stopping saves; defaults() then overwrites the statics, so any value seen after
		// start(false) was read back from the record store.
		emu.stop();
		defaults();
		emu = Emulator.start(false);
		assertFalse(GameData.isSoundEnabled());
		assertTrue(GameData.autoFire);
		assertEquals(2, GameData.lives);
		assertEquals(4, GameData.unlockedLevels);
		assertEquals(0, GameData.levelRanks[1]);
		// Entries that were never set keep their defaults.
		assertEquals(-1, GameData.levelRanks[2]);
		assertTrue(GameData.itemUnlocked[2][1]);
		assertFalse(GameData.itemUnlocked[2][0]);
		assertEquals(2, GameData.selectedShip);
	}

	@Test
	public void pointerTapsOnTheMenus() throws Exception {
		GameData.unlockedLevels = 3;
		emu = Emulator.start(true);
		ScreenSwitch m = awaitView(ScreenSwitch.MAIN);
		// list items, laid out as MenuScreen does
		int h = SpriteSheet.frameHeight(SpriteSheet.loadFrames(260)[0]);
		// Six rows of height h with gaps of 10 pixels take 6h + 50, centred on the screen; top is
		// the first row's centre, and row 3 lies three steps of h + 10 below.
		int top = (Screen.height - 6 * h - 50) / 2 + h / 2;
		emu.tap(Screen.width / 2, top + 3 * (h + 10));
		awaitView(ScreenSwitch.HELP);
		// the bottom right corner is the right soft key
		emu.tap(Screen.width - 5, Screen.height - 5);
		awaitView(ScreenSwitch.MAIN);
		// Tapping row 0 opens the ship choice.
		emu.tap(Screen.width / 2, top);
		awaitView(ScreenSwitch.SHIPS);
		// ship arrows and skill rows
		Rect[] r = SpriteSheet.getRects(SpriteSheet.loadFrames(330)[0]);
		int iconWidth = SpriteSheet.frameWidth(SpriteSheet.loadFrames(317)[0]);
		// Rect 2 is placed from the screen's centre; the taps land 8 pixels beyond the icon's half
		// width to its right and left.
		int iconX = r[2].x + Screen.width / 2 + r[2].width / 2;
		int iconY = r[2].y + Screen.height / 2 + r[2].height / 2;
		emu.tap(iconX + iconWidth / 2 + 8, iconY);
		Emulator.await("ship 1", () -> m.menu.getActiveIndex() == 1);
		emu.tap(iconX - iconWidth / 2 - 8, iconY);
		Emulator.await("ship 0", () -> m.menu.getActiveIndex() == 0);
		int rowH = SpriteSheet.frameHeight(SpriteSheet.loadFrames(305)[0]);
		int lockH = SpriteSheet.frameHeight(SpriteSheet.loadFrames(328)[0]);
		int rowX = r[0].x + Screen.width / 2 + r[0].width / 2;
		// Three skill rows of rowH + lockH with 10-pixel gaps are centred in rect 0; this is the
		// centre of the third row, index 2.
		int rowY = r[0].y + Screen.height / 2 + (r[0].height - (rowH + lockH) * 3 - 20) / 2 + rowH / 2 + (rowH + lockH + 10) * 2;
		// The first tap selects the row and a second tap on the same row brings the offer.
		emu.tap(rowX, rowY);
		Emulator.await("skill 2", () -> m.menu.getSelection() == 2);
		emu.tap(rowX, rowY);
		Emulator.await("offer", () -> m.dialog != null);
		emu.tap(Screen.width - 5, Screen.height - 5);
		Emulator.await("declined", () -> m.dialog == null);
		// The bottom left corner is the left soft key: it confirms ship 0 and opens the level
		// choice.
		emu.tap(5, Screen.height - 5);
		awaitView(ScreenSwitch.LEVELS);
		assertEquals(0, GameData.selectedShip);
		// levels: a tap chooses, a second tap starts
		Rect level = SpriteSheet.getRects(SpriteSheet.loadFrames(291)[0])[1];
		emu.tap(level.x + Screen.width / 2, level.y + Screen.height / 2);
		Emulator.await("level 1", () -> m.menu.getActiveIndex() == 1);
		emu.tap(level.x + Screen.width / 2, level.y + Screen.height / 2);
		Emulator.await("level screen", () -> Screen.current instanceof LevelScreen);
		assertEquals(1, m.level);
		Emulator.await("level loaded", () -> Screen.current.loaded);
	}
}
