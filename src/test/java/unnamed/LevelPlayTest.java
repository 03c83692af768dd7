/*
 * Checks scrolling, steering, shots, enemy spawns and aim, hits, bubbles and the HUD on level 1,
 * ticked on the test thread. Each test gets a fresh level from loadLevel, with GameWorld reset
 * first because its lists are static. list returns GameWorld's own Vector, so counts taken after
 * later ticks see the bullets and bubbles added since; flyIn and spawnNext tick, closing story
 * messages with soft right, until the ship or an enemy is ready.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Playing level 1 (stage_1.bin, the basic fighter), driven through LevelScreen's own
 * tick, onKey and render the way Screen calls them. GameWorld's lists are read by reflection.
 */
public class LevelPlayTest {
	LevelScreen level;

	@Before
	public void loadLevel() {
		Emulator.boot();
		GameData.selectedShip = 0;
		GameData.autoFire = false;
		GameData.lives = 3;
		GameData.speedFactor = Fixed.ONE;
		GameWorld.reset();
		level = new LevelScreen(0);
		level.run();
	}

	/**
	 * The Vector returned is GameWorld's own, not a copy, so it follows later ticks.
	 */
	static Vector list(String name) throws Exception {
		Field f = GameWorld.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Vector) f.get(null);
	}

	/** the ship: the only unit on the player's side at the start */
	static Fighter ship() {
		return (Fighter) GameWorld.pickRandomPlayerUnit();
	}

	/** skips the story messages and ticks until the ship has flown in */
	void flyIn() {
		// The ship is in once it has stopped (velocityY 0) and is alive (state 1); at most 200
		// ticks.
		for (int i = 0; i < 200 && (ship().velocityY != 0 || ship().state != 1); i++) {
			level.onKey(-7);
			level.tick();
		}
		assertEquals(0, ship().velocityY);
	}

	@Test
	public void theMapScrollsAtTheStageSpeedAndWraps() {
		// Soft right closes any message; one tick then scrolls level 1 by exactly one pixel.
		level.onKey(-7);
		int before = LevelScreen.scrollY;
		level.tick();
		assertEquals(before - Fixed.ONE, LevelScreen.scrollY);
		// From half a pixel, one more tick would go below the map's top; scrollY lands on exactly
		// 1000 pixels, not 999.5.
		LevelScreen.scrollY = Fixed.ONE / 2;
		level.onKey(-7);
		level.tick();
		assertEquals(Fixed.fromInt(1000), LevelScreen.scrollY);
	}

	@Test
	public void keysSteerTheShipAndFireShootsItsPatterns() throws Exception {
		flyIn();
		// Each row is a key code, then the expected sign of the move in x and in y: keypad digits
		// around '5' steer in eight directions, and -3 and -2 steer left and down.
		int[][] keys = { { 49, -1, -1 }, { 50, 0, -1 }, { 51, 1, -1 }, { 52, -1, 0 }, { 54, 1, 0 },
				{ 55, -1, 1 }, { 56, 0, 1 }, { 57, 1, 1 }, { -3, -1, 0 }, { -2, 0, 1 } };
		for (int i = 0; i < keys.length; i++) {
			// The ship is put back at (120, 200) before each key so the sign is measured from the
			// same point.
			ship().setPosition(Fixed.fromInt(120), Fixed.fromInt(200));
			level.onKey(keys[i][0]);
			level.tick();
			assertEquals("key " + keys[i][0], keys[i][1], Integer.signum(ship().posX - Fixed.fromInt(120)));
			assertEquals("key " + keys[i][0], keys[i][2], Integer.signum(ship().posY - Fixed.fromInt(200)));
		}
		Vector shots = list("playerBullets");
		for (int i = 0; i < 30; i++) {
			level.tick();
		}
		// flying is the number of live shots before fire is pressed.
		int flying = count(shots);
		level.onKey(-5);
		for (int i = 0; i < 4; i++) {
			level.tick();
		}
		assertTrue(count(shots) > flying);
		Bullet shot = (Bullet) shots.lastElement();
		// The ship's shots fly up the screen, toward negative y.
		assertTrue(shot.velocityY < 0);
		ship().enableAutoFire();
		// After 40 ticks with auto fire on, fire and 10 more ticks must put more shots in flight.
		int normal = count(shots, 40);
		level.onKey(-5);
		assertTrue(count(shots, 10) > normal);
	}

	/** the shots in flight after the given ticks */
	int count(Vector shots, int ticks) {
		for (int i = 0; i < ticks; i++) {
			level.tick();
		}
		return count(shots);
	}

	static int count(Vector units) {
		int n = 0;
		for (int i = 0; i < units.size(); i++) {
			// Only state 1 counts as alive; the lists keep entries in other states.
			n += ((Entity) units.elementAt(i)).state == 1 ? 1 : 0;
		}
		return n;
	}

	/** the first enemy still waiting to spawn, ticked until it is alive */
	Unit spawnNext() throws Exception {
		// The first enemy still in state 0, the waiting state; ticked up to 400 times until it is
		// alive.
		Vector enemies = list("enemies");
		Unit next = null;
		for (int i = 0; i < enemies.size() && next == null; i++) {
			next = ((Unit) enemies.elementAt(i)).state == 0 ? (Unit) enemies.elementAt(i) : null;
		}
		for (int i = 0; i < 400 && next.state == 0; i++) {
			level.onKey(-7);
			level.tick();
		}
		assertEquals(1, next.state);
		return next;
	}

	@Test
	public void enemiesSpawnMoveAndAimTheirPatternsAtTheShip() throws Exception {
		flyIn();
		Unit enemy = spawnNext();
		// An enemy spawns once the view's distance from the map's bottom reaches its spawn time.
		assertTrue(LevelScreen.mapHeight - Fixed.toInt(LevelScreen.scrollY) >= enemy.getSpawnTime());
		int y = enemy.posY;
		level.tick();
		assertTrue(enemy.posY > y);
		Vector shots = list("enemyBullets");
		Bullet shot = null;
		for (int i = 0; i < 300 && shot == null; i++) {
			level.tick();
			for (int j = 0; j < shots.size(); j++) {
				Bullet b = (Bullet) shots.elementAt(j);
				// The last live enemy bullet with damage 5 is the one whose aim is checked.
				shot = b.state == 1 && b.damage == 5 ? b : shot;
			}
		}
		int toShipX = ship().posX - shot.posX;
		// The shot's x velocity points toward the ship and its y velocity down the screen.
		assertEquals(Integer.signum(toShipX), Integer.signum(shot.velocityX));
		assertTrue(shot.velocityY > 0);
		Vector lasers = list("enemyLasers");
		for (int i = 0; i < 300 && count(lasers) == 0; i++) {
			level.tick();
		}
		Turret laser = (Turret) lasers.firstElement();
		int health = ship().health;
		// The ship stops 100 pixels below the laser turret, and one tick must fire it and cost the
		// ship health.
		ship().setPosition(laser.posX, laser.posY + Fixed.fromInt(100));
		ship().setVelocity(0, 0);
		level.tick();
		assertTrue(laser.firing);
		assertTrue(ship().health < health);
	}

	@Test
	public void hitsTradeDamageAndAShotDownEnemyScoresAndDropsBubbles() throws Exception {
		flyIn();
		Vector enemies = list("enemies");
		Unit rammed = spawnNext();
		int health = ship().health;
		// An enemy at the ship's spot rams it: the ship loses the enemy's health and the enemy
		// ends in state 2.
		rammed.setPosition(ship().posX, ship().posY);
		rammed.setVelocity(0, 0);
		level.tick();
		assertEquals(health - rammed.health, ship().health);
		assertEquals(2, rammed.state);
		ship().restoreHealth();
		Unit enemy = spawnNext();
		ship().restoreHealth();
		enemy.points = 200;
		enemy.health = 1;
		int score = Stats.score;
		for (int i = 0; i < enemies.size(); i++) {
			((Unit) enemies.elementAt(i)).setPosition(Fixed.fromInt(20), ((Unit) enemies.elementAt(i)).posY);
		}
		enemy.setPosition(ship().posX, ship().posY - Fixed.fromInt(60));
		enemy.setVelocity(0, 0);
		level.onKey(-5);
		for (int i = 0; i < 30 && enemies.contains(enemy); i++) {
			level.tick();
		}
		assertFalse(enemies.contains(enemy));
		// Shooting it down adds at least its 200 points.
		assertTrue(Stats.score >= score + 200);
		Vector bubbles = list("bubbles");
		// The first bubble must be a coin, kind 1; touching it takes it (state 3) and counts one
		// coin pickup.
		Pickup coin = (Pickup) bubbles.firstElement();
		assertEquals(1, coin.kind);
		int coins = Stats.coinPickups;
		coin.setPosition(ship().posX, ship().posY);
		level.tick();
		assertEquals(3, coin.state);
		assertEquals(coins + 1, Stats.coinPickups);
	}

	@Test
	public void theHudShowsLivesBarsAndFlashesWhenThePowerRises() {
		flyIn();
		// Probe points: the middle of the second life icon from the right, three quarters along
		// the health bar, and the energy bar's outline inside the icon at the bottom right.
		short life = SpriteSheet.getAnimation(358)[0];
		int secondLife = (SpriteSheet.frameHeight(life) / 2 + 5) * Screen.width + Screen.width
				- (5 + SpriteSheet.frameWidth(life)) * 2 + SpriteSheet.frameWidth(life) / 2;
		Rect health = SpriteSheet.getFrameRects(SpriteSheet.getAnimation(376)[0])[0];
		int healthEnd = (health.y + health.height / 2) * Screen.width + health.x + health.width * 3 / 4;
		Rect energy = SpriteSheet.getFrameRects(SpriteSheet.getAnimation(374)[0])[0];
		short icon = SpriteSheet.getAnimation(369)[0];
		int outline = (Screen.height - SpriteSheet.frameHeight(icon) + energy.y + energy.height / 2) * Screen.width
				+ Screen.width - SpriteSheet.frameWidth(icon) + energy.x;
		int[] full = hud();
		GameData.lives = 2;
		// A life fewer and half the health clear the second icon and the end of the health bar;
		// powerUp makes the outline flash white.
		ship().health /= 2;
		ship().powerUp();
		level.tick();
		int[] shown = hud();
		assertTrue(full[secondLife] != shown[secondLife]);
		assertTrue(full[healthEnd] != shown[healthEnd]);
		assertTrue(full[outline] != 0xFFFFFFFF);
		assertEquals(0xFFFFFFFF, shown[outline]);
	}

	int[] hud() {
		Image image = Image.createImage(Screen.width, Screen.height);
		level.render(image.getGraphics());
		int[] rgb = new int[Screen.width * Screen.height];
		image.getRGB(rgb, 0, Screen.width, 0, 0, Screen.width, Screen.height);
		return rgb;
	}
}
