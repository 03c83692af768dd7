package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Each ship's three skills in level 1, used with LevelScreen's keys *, 0 and # and
 * driven by LevelScreen's tick, with the ship from its template in /leader.bin. GameWorld's lists
 * and LevelScreen's dialog are read by reflection.
 */
public class ShipSkillsTest {
	static final int STAR = 42, ZERO = 48, POUND = 35, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	LevelScreen level;
	Fighter ship;

	/** level 1 with the given ship, all skills bought, flown in, at power level 3 */
	void play(int selected) throws Exception {
		Emulator.boot();
		GameData.selectedShip = selected;
		GameData.autoFire = false;
		GameData.lives = 3;
		GameData.speedFactor = Fixed.ONE;
		for (int i = 0; i < 4; i++) {
			Arrays.fill(GameData.itemUnlocked[i], true);
		}
		GameWorld.reset();
		level = new LevelScreen(0);
		level.run();
		ship = (Fighter) GameWorld.pickRandomPlayerUnit();
		for (int i = 0; i < 200 && (ship.velocityY != 0 || ship.state != 1); i++) {
			step(1);
		}
		assertEquals(1, ship.state);
		ship.powerLevel = 3;
	}

	@After
	public void leave() {
		if (level != null) {
			level.releaseResources();
		}
		for (int i = 0; i < 4; i++) {
			Arrays.fill(GameData.itemUnlocked[i], false);
		}
	}

	/** ticks, skipping any story message first */
	void step(int ticks) {
		for (int i = 0; i < ticks; i++) {
			level.onKey(SOFT_RIGHT);
			level.tick();
		}
	}

	/** ticks with the ship's health topped up, so the stage's enemies cannot end it */
	void survive(int ticks) {
		for (int i = 0; i < ticks; i++) {
			ship.restoreHealth();
			step(1);
		}
	}

	/** the skill's key; checks the energy it cost */
	void use(int key, int cost) {
		int energy = ship.energy;
		level.onKey(key);
		assertEquals("energy of key " + key, energy - cost, ship.energy);
	}

	static Object field(Class c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Vector list(String name) throws Exception {
		return (Vector) field(GameWorld.class, null, name);
	}

	/** the alive entries of a list with the given damage */
	static Vector alive(String name, int damage) throws Exception {
		Vector all = list(name);
		Vector found = new Vector();
		for (int i = 0; i < all.size(); i++) {
			Entity e = (Entity) all.elementAt(i);
			if (e.state == 1 && (damage < 0 || e.damage == damage)) {
				found.addElement(e);
			}
		}
		return found;
	}

	/** an enemy shot (enemyBullets) put on the ship */
	Bullet enemyShotOnShip() {
		Bullet b = GameWorld.obtainEnemyBullet();
		b.setSprite(0);
		b.setStats(0, 30);
		b.setPosition(ship.posX, ship.posY);
		b.setVelocity(0, 0);
		b.startFrames();
		return b;
	}

	/** unit is held at point index of the ship's point set 20 */
	void heldAtGuardPoint(Entity unit, int index) {
		Hitbox p = SpriteSheet.getPoints(ship.getCurrentFrame(), 20)[index];
		assertEquals(Fixed.toInt(ship.posX) + p.x, Fixed.toInt(unit.posX));
		assertEquals(Fixed.toInt(ship.posY) + p.y, Fixed.toInt(unit.posY));
	}

	@Test
	public void basicFighterLaunchesOptionsMissilesAndOrbitingBombs() throws Exception {
		play(0);
		assertTrue(ship instanceof BasicFighter);
		Vector units = list("playerUnits");
		int before = units.size();
		use(STAR, 1);
		// two options from the template, flying up and shooting from the player's pool
		assertEquals(before + 2, units.size());
		Unit option = (Unit) units.lastElement();
		assertTrue(option instanceof Stalker);
		assertTrue(option.velocityY < 0);
		survive(12);
		assertTrue(alive("playerBullets", 8).size() > 0);
		assertEquals(0, alive("enemyBullets", 8).size());

		use(ZERO, 2);
		step(1);
		Vector missiles = alive("flames", -1);
		assertEquals(2, missiles.size());
		Flame missile = (Flame) missiles.firstElement();
		assertTrue(Math.abs(Fixed.toInt(missile.posY - ship.posY)) < 10);
		survive(11);
		assertEquals(4, alive("flames", -1).size());

		before = units.size();
		use(POUND, 3);
		assertEquals(before + 3, units.size());
		Shot bomb = (Shot) units.lastElement();
		survive(20);
		// out at the orbit's radius, going round
		int dx = Fixed.toInt(bomb.posX - ship.posX), dy = Fixed.toInt(bomb.posY - ship.posY);
		assertTrue(Math.abs(dx * dx + dy * dy - 48 * 48) < 200);
		step(1);
		assertTrue(dx != Fixed.toInt(bomb.posX - ship.posX) || dy != Fixed.toInt(bomb.posY - ship.posY));
		// a bomb in flight is not launched again; only the energy is spent
		before = units.size();
		use(POUND, 3);
		assertEquals(before, units.size());
	}

	@Test
	public void shieldFighterShieldsSendsGuardsAndFiresTheShieldRing() throws Exception {
		play(1);
		assertTrue(ship instanceof ShieldFighter);
		int health = ship.health;
		use(STAR, 1);
		Bullet hit = enemyShotOnShip();
		step(1);
		assertEquals(2, hit.state);
		assertEquals(health, ship.health);
		assertEquals(1, ship.state);
		// after shieldTime ticks hits hurt again
		survive(149);
		health = ship.health;
		enemyShotOnShip();
		step(1);
		assertEquals(health - 30, ship.health);

		Vector units = list("playerUnits");
		int before = units.size();
		use(ZERO, 2);
		assertEquals(before + 2, units.size());
		Unit left = (Unit) units.elementAt(before), right = (Unit) units.elementAt(before + 1);
		survive(30);
		heldAtGuardPoint(left, 0);
		heldAtGuardPoint(right, 1);
		// guards in place are kept
		use(ZERO, 2);
		assertEquals(before + 2, units.size());

		assertEquals(0, alive("playerBullets", 20).size());
		use(POUND, 3);
		survive(4);
		// a ring of 8 from the player's pool, then no more once the patterns' time is out
		Vector ring = alive("playerBullets", 20);
		assertEquals(8, ring.size());
		Bullet first = (Bullet) ring.firstElement(), next = (Bullet) ring.elementAt(2);
		assertTrue(first.velocityX > 0 && next.velocityY > 0);
		survive(40);
		int fired = alive("playerBullets", 20).size();
		survive(20);
		assertTrue(alive("playerBullets", 20).size() <= fired);
	}

	@Test
	public void phoenixFighterFiresItsBigShotCallsWingmenAndSwingsArcs() throws Exception {
		play(2);
		assertTrue(ship instanceof PhoenixFighter);
		Bullet enemyShot = GameWorld.obtainEnemyBullet();
		enemyShot.setSprite(0);
		enemyShot.setPosition(Fixed.fromInt(120), Fixed.fromInt(100));
		enemyShot.startFrames();
		use(STAR, 1);
		// the big shot goes up from the player's pool and every enemy shot ends
		Vector big = alive("playerBullets", 30);
		assertEquals(1, big.size());
		assertEquals(50, ((Bullet) big.firstElement()).health);
		assertTrue(((Bullet) big.firstElement()).velocityY < 0);
		assertEquals(2, enemyShot.state);

		Vector units = list("playerUnits");
		int before = units.size();
		use(ZERO, 2);
		assertEquals(before + 2, units.size());
		Unit left = (Unit) units.elementAt(before), right = (Unit) units.elementAt(before + 1);
		assertSame(ship, left.owner);
		survive(30);
		heldAtGuardPoint(left, 0);
		heldAtGuardPoint(right, 1);
		assertTrue(alive("playerBullets", 8).size() > 0);
		assertEquals(0, alive("enemyBullets", 8).size());

		assertEquals(0, alive("sparks", -1).size());
		use(POUND, 3);
		assertEquals(4, ship.state);
		survive(30);
		assertEquals(4, alive("sparks", 20).size());
	}

	@Test
	public void phantomFighterSlowsTheMapFiresItsLaserAndTurnsPhantom() throws Exception {
		play(3);
		assertTrue(ship instanceof PhantomFighter);
		use(STAR, 1);
		assertEquals(PhantomFighter.specialSpeed, GameData.speedFactor);
		int y = LevelScreen.scrollY;
		step(1);
		assertEquals(y - Fixed.mul(LevelScreen.scrollSpeed, PhantomFighter.specialSpeed), LevelScreen.scrollY);
		survive(98);
		assertEquals(PhantomFighter.specialSpeed, GameData.speedFactor);
		step(1);
		assertEquals(Fixed.ONE, GameData.speedFactor);

		use(ZERO, 2);
		// a beam from each point of the ship's point set 1, following the ship
		Vector beams = list("playerShots");
		assertEquals(2, beams.size());
		ship.setPosition(ship.posX - Fixed.fromInt(20), ship.posY);
		step(1);
		Hitbox[] points = ship.getHitboxes(1);
		for (int i = 0; i < 2; i++) {
			Turret beam = (Turret) beams.elementAt(i);
			assertEquals(1, beam.state);
			assertEquals(Fixed.toInt(ship.posX) + points[i].x, Fixed.toInt(beam.posX));
		}

		use(POUND, 3);
		assertEquals(5, ship.state);
		int health = ship.health;
		Bullet shot = enemyShotOnShip();
		step(1);
		assertEquals(1, shot.state);
		assertEquals(health, ship.health);
		survive(100);
		assertEquals(1, ship.state);
	}

	@Test
	public void aLockedSkillOffersThePurchaseAndTheStandInAnswersUnpaid() throws Exception {
		play(2);
		GameData.itemUnlocked[2][1] = false;
		use(ZERO, 0);
		Dialog offer = (Dialog) field(LevelScreen.class, level, "dialog");
		assertEquals("\u662f", offer.leftLabel);
		assertEquals(4, field(LevelScreen.class, level, "state"));
		level.onKey(SOFT_LEFT);
		Dialog result = (Dialog) field(LevelScreen.class, level, "dialog");
		assertTrue(result.text.startsWith("\u8d2d\u4e70\u5931\u8d25"));
		assertFalse(GameData.itemUnlocked[2][1]);
		level.onKey(SOFT_RIGHT);
		assertEquals(0, field(LevelScreen.class, level, "state"));
		assertEquals(1, list("playerUnits").size());
	}

	@Test
	public void tooLowAPowerLevelLeavesTheSkillsUnused() throws Exception {
		play(1);
		Vector units = list("playerUnits");
		int before = units.size();
		ship.powerLevel = 0;
		use(STAR, 0);
		ship.powerLevel = 1;
		use(ZERO, 0);
		ship.powerLevel = 2;
		use(POUND, 0);
		assertEquals(before, units.size());
		ship.powerLevel = 3;
		use(POUND, 3);
	}
}
