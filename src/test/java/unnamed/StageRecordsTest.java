/*
 * Builds stage bytes in memory with the W writer, feeds them to GameWorld.loadStage and checks
 * what each record kind and behaviour spawns, moves, fires, scores and leaves behind. Each test
 * first runs world(), which resets GameWorld, reloads the three image packs and adds a motionless
 * Target with 1000 health, so any drop below 1000 is damage from the stage. tick() advances the
 * scroll and then calls GameWorld's update methods in a fixed order. shootAt and shoot place
 * zero-speed player bullets on an entity, and clearAndRunOut repeats that until nothing is left
 * and then checks that the battle is over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One stage of each record kind and each behaviour, loaded through GameWorld.loadStage and played
 * with the world's update calls in LevelScreen.tick's order. The player is a ship that stands
 * still and cannot end, so the damage it takes shows what reached it. GameWorld's lists are read
 * by reflection to find the entities. The stage scrolls 0 px a tick unless a test says otherwise,
 * so the map position stays 320 and ground things at map y 2980 stand 100 px down the screen.
 */
public class StageRecordsTest {
	private Target player;

	/**
	 * A Fighter whose update, paint, skill and child methods do nothing, so it never moves or
	 * fires and only takes hits. loadFrames must run before getCurrentFrame, because frames stays
	 * null until then.
	 */
	static final class Target extends Fighter {
		private short[] frames;

		public void paint(Graphics g, int x, int y) {
		}

		public void update() {
		}

		public void startFrames() {
			// State 1 is the alive state the tests check for everywhere, so the world treats this
			// ship as a live player unit.
			state = 1;
		}

		public void startSequence() {
		}

		public void loadFrames() {
			frames = SpriteSheet.getFrames(0);
		}

		public Hitbox[] getHitboxes(int set) {
			// With no point sets, nothing can attach to this ship.
			return null;
		}

		public short getCurrentFrame() {
			return frames[0];
		}

		public void startInvincible() {
		}

		public void resetChildren() {
		}

		public void useFirstSkill() {
		}

		public void useSecondSkill() {
		}

		public void useThirdSkill() {
		}
	}

	@BeforeClass
	public static void device() {
		// the gunship prepares images of its frames
		Emulator.boot();
	}

	@Before
	public void world() {
		// Releasing the images before loading keeps each test on the same three packs, even when a
		// test calls world() a second time.
		GameWorld.reset();
		SpriteSheet.releaseImages();
		SpriteSheet.loadImagePack("/image/bz.bin");
		SpriteSheet.loadImagePack("/image/Enemy-1.bin");
		SpriteSheet.loadImagePack("/image/Enemy-2.bin");
		SpriteSheet.finishLoading();
		// Ground enemies and towers take their frames from the loaded packs, so this runs only
		// after finishLoading.
		GroundEnemy.initFrames();
		Tower.initFrames();
		LevelScreen.mapHeight = 3200;
		// With scrollX at 0, shoot subtracts nothing from a ground entity's x.
		LevelScreen.scrollX = 0;
		player = new Target();
		player.loadFrames();
		player.startFrames();
		// The ship stands at screen (120, 300), below every spawn point the tests write, so aimed
		// shots travel down onto it.
		player.setPosition(Fixed.fromInt(120), Fixed.fromInt(300));
		player.health = 1000;
		GameWorld.addPlayerUnit(player);
	}

	// ---- a stage writer in GameWorld.loadStage's layout

	static final class W {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		/**
		 * DataOutputStream writes each value as a big-endian 16-bit short and keeps only the low
		 * 16 bits of larger ints.
		 */
		W s(int... values) throws IOException {
			for (int v : values) {
				out.writeShort(v);
			}
			return this;
		}

		W i(int v) throws IOException {
			out.writeInt(v);
			return this;
		}

		W b(boolean v) throws IOException {
			out.writeBoolean(v);
			return this;
		}

		/**
		 * writeUTF puts a 2-byte length before the modified UTF-8 bytes, which is how speeds such
		 * as "4" or "0" are stored as text.
		 */
		W u(String text) throws IOException {
			out.writeUTF(text);
			return this;
		}

		W kind(int kind) throws IOException {
			out.writeByte(kind);
			return this;
		}

		/** a tagged unit with no behaviour, patterns or drop unless written after the head */
		W unit(int id, int type, int x, int y, String speed, int angle, int stat) throws IOException {
			// Id, type and layout x, y come first, then the speed text, then angle, the stat and a
			// trailing 0 short.
			return s(id, type, x, y).u(speed).s(angle, stat, 0);
		}

		W none() throws IOException {
			// A false flag marks an optional block as absent, so one none() stands for each
			// behaviour, pattern or drop that is left out.
			return b(false);
		}

		/** one pattern block: a shot aimed at the target every 8 ticks, 10 damage */
		W aimed() throws IOException {
			return b(true).i(1).s(0).u("4").s(0, 1).b(true).b(true).s(6).b(true).s(0, 0, 10).none().none();
		}
	}

	private void load(String speed, int records, W body) throws IOException {
		W w = new W();
		// The header is a short, the scroll speed as text, three shorts and the record count as an
		// int. The record bytes follow, and a final int 0 closes the stream.
		w.s(0).u(speed).s(0, 0, 1000).i(records);
		w.out.write(body.bytes.toByteArray());
		w.i(0);
		GameWorld.loadStage(new ByteArrayInputStream(w.bytes.toByteArray()));
	}

	private void tick(int ticks) {
		for (int k = 0; k < ticks; k++) {
			// scrollY is a fixed-point value that falls by scrollSpeed each tick; once its integer
			// part would go below 0, it jumps back to scrollWrapY.
			int next = LevelScreen.scrollY - LevelScreen.scrollSpeed;
			LevelScreen.scrollY = Fixed.toInt(next) >= 0 ? next : Fixed.fromInt(LevelScreen.scrollWrapY);
			GameWorld.updateEnemyLasers();
			// spawnEnemies gets the map position counted from the bottom, for example 3200 minus a
			// scrollY of 2880 px gives 320.
			GameWorld.spawnEnemies(LevelScreen.mapHeight - Fixed.toInt(LevelScreen.scrollY), player);
			GameWorld.updateGroundLayer(Fixed.toInt(LevelScreen.scrollY), player);
			GameWorld.updateGroundUnits(Fixed.toInt(LevelScreen.scrollY), player);
			GameWorld.updatePlayerUnits();
			GameWorld.updateEnemyShots();
			// Player shots are resolved after the enemies have moved in the same tick, so a bullet
			// that shootAt places is checked against the entity's new position.
			GameWorld.updatePlayerShots();
			GameWorld.updateEffects();
			GameWorld.updateFlames();
		}
	}

	/** a player shot standing at (x, y) screen pixels; the next tick it hits what is there */
	private static void shootAt(int x, int y, int damage) {
		Bullet shot = GameWorld.obtainPlayerBullet();
		shot.setSprite(0);
		shot.setStats(0, damage);
		shot.setPosition(x, y);
		shot.setVelocity(0, 0);
		shot.startFrames();
	}

	private static void shoot(Entity e, int damage) {
		// Ground enemies and towers hold map coordinates, so the scroll is subtracted to get
		// screen coordinates; air entities are passed unchanged. scrollX is a whole pixel count
		// and needs fromInt, while scrollY is already fixed point.
		boolean ground = e instanceof GroundEnemy || e instanceof Tower;
		shootAt(ground ? e.posX - Fixed.fromInt(LevelScreen.scrollX) : e.posX,
				ground ? e.posY - LevelScreen.scrollY : e.posY, damage);
	}

	private static Vector list(String name) throws Exception {
		Field field = GameWorld.class.getDeclaredField(name);
		field.setAccessible(true);
		return (Vector) field.get(null);
	}

	/** the n-th entity of the class in the named list, or null */
	private static Entity find(String name, Class type, int n) throws Exception {
		Vector v = list(name);
		for (int i = 0; i < v.size(); i++) {
			// The post-decrement skips n matching entries before returning one. Entries of other
			// classes are not counted, and null comes back when fewer than n + 1 match.
			if (type.isInstance(v.elementAt(i)) && n-- == 0) {
				return (Entity) v.elementAt(i);
			}
		}
		return null;
	}

	private static int px(int fixed) {
		return Fixed.toInt(fixed);
	}

	/** shoots whatever can be hit until nothing can, then lets the world run out */
	private void clearAndRunOut(int ticks) throws Exception {
		String[] names = { "enemies", "bosses", "towers" };
		// Up to 300 rounds run: each round shoots every alive enemy, boss and tower whose current
		// frame is not negative with 1000 damage, then ticks once so the shots land.
		for (int k = 0; k < 300; k++) {
			boolean any = false;
			for (int n = 0; n < names.length; n++) {
				Vector v = list(names[n]);
				for (int i = 0; i < v.size(); i++) {
					Entity e = (Entity) v.elementAt(i);
					if (e.state == 1 && e.getCurrentFrame() >= 0) {
						shoot(e, 1000);
						any = true;
					}
				}
			}
			// A round that finds nothing to shoot ends the loop early; the extra ticks then let
			// explosions and drops finish before the battle check.
			if (!any) {
				break;
			}
			tick(1);
		}
		tick(ticks);
		assertFalse(GameWorld.isBattleActive());
	}

	// ---- record kinds

	@Test
	public void kind0AirUnitsOfTheNamedTypesSpawnByTimeFireScoreAndDrop() throws Exception {
		int[] types = { 4, 5, 6, 7, 11, 12, 15 };
		W w = new W();
		for (int n = 0; n < types.length; n++) {
			// Units are spread along one row at x 20, 40 up to 140, so that each aimed block fires
			// from its own place.
			w.kind(0).s(n, types[n], 20 + n * 20, 40).u("0").s(0, 100, 330).none().aimed().none();
		}
		load("1", types.length, w);
		tick(5);
		// After 5 ticks none of the seven is visible yet; by tick 15 all seven are listed.
		assertEquals(null, GameWorld.findVisibleTarget());
		tick(10);
		assertEquals(types.length, list("enemies").size());
		assertNotNull(GameWorld.findVisibleTarget());
		tick(80);
		assertTrue("aimed shots reach the player", player.health < 1000);
		clearAndRunOut(20);
		// Each record carries 100 in the same position, and the final score is that value times
		// the seven units.
		assertEquals(100 * types.length, Stats.score);
		assertTrue("each leaves at least one gem", Stats.coinDrops >= types.length);
	}

	@Test
	public void kind1GroundEnemyLaunchesByMapPositionStandsItsDelayThenMoves() throws Exception {
		W w = new W();
		// layout x 88 is screen x 120; map y 2860 is reached after 10 ticks of 1 px
		w.kind(1).s(1, 0, 1, 88, 2860).u("2").s(0, 50, 20).none().none().none();
		load("1", 1, w);
		tick(5);
		GroundEnemy ground = (GroundEnemy) find("bosses", GroundEnemy.class, 0);
		assertEquals(0, ground.state);
		tick(10);
		assertEquals(1, ground.state);
		assertEquals(120, px(ground.posX));
		tick(20);
		assertTrue("moves right after its delay", px(ground.posX) > 120);
		clearAndRunOut(10);
		assertEquals(50, Stats.score);
	}

	@Test
	public void kind2TowerFiresAndScoresWhenShot() throws Exception {
		W w = new W();
		// Speed "0" keeps the map still, so the tower at map y 2980 stays in one place for both
		// its shots and the player's.
		w.kind(2).s(1, 0, 88, 2980, 0, 40, 0).aimed().none().b(false);
		load("0", 1, w);
		tick(70);
		assertTrue(player.health < 1000);
		Tower tower = (Tower) find("towers", Tower.class, 0);
		shoot(tower, 100);
		tick(1);
		assertEquals(40, Stats.score);
		// One shot of 100 ends the tower (state 2) and pays its 40 on the next tick.
		assertEquals(2, tower.state);
		assertFalse(GameWorld.isBattleActive());
	}

	@Test
	public void kind3MultiPartBossEndsPartByPartAfterAllPartsAreDown() throws Exception {
		W w = new W();
		// Each of the seven parts is written as an index, a 10 and no drop; the 70 checked at the
		// end is these seven tens added together.
		w.kind(3).s(88, 2980).u("0").s(0, 0).none().i(7);
		for (int n = 0; n < 7; n++) {
			w.s(n, 10).none();
		}
		load("0", 1, w);
		tick(2);
		Entity boss = find("bosses", MultiPartBoss.class, 0);
		assertEquals(1, boss.state);
		for (int n = 0; n < 7; n++) {
			Entity part = find("bosses", BossPart.class, n);
			shoot(part, 100);
			tick(1);
			assertEquals(2, part.state);
			if (n < 6) {
				tick(10);
				assertEquals("the boss waits for its last part", 1, boss.state);
			}
		}
		tick(10);
		assertEquals(2, boss.state);
		// each of the 7 parts plays its explosion (6 frames) in turn before the boss's own
		tick(30);
		assertEquals(8, list("bosses").size());
		// The score is still 0 while the explosions play, so the boss pays nothing until the last
		// one has finished.
		assertEquals(0, Stats.score);
		tick(50);
		assertFalse(GameWorld.isBattleActive());
		assertEquals(70, Stats.score);
	}

	@Test
	public void kind4FortressOpensItsGroupsInTurnAndCarriesItsGuns() throws Exception {
		W w = new W();
		w.kind(4).s(88, 20).u("2").s(0, 2);
		// group 0: a gun with no patterns on anchor 0, opened at layout (88, 60)
		w.s(1).s(0, 1, 10, 0).none().s(88, 60);
		// group 1: a gun on anchor 5, under the middle, launching Scouts down onto the player
		w.s(1).s(1, 0, 10, 5).s(10).unit(9, 0, 0, 0, "4", 90, 30).none().none().none().s(88, 100);
		load("0", 1, w);
		tick(40);
		Entity fortress = find("enemies", Fortress.class, 0);
		Entity gun0 = find("enemies", FortressGun.class, 0);
		Entity gun1 = find("enemies", FortressGun.class, 1);
		// After 40 ticks the fortress has come down to y 87, and gun 0 rides 18 px above it on its
		// anchor.
		assertEquals(87, px(fortress.posY));
		assertEquals(px(fortress.posY) - 18, px(gun0.posY));
		assertEquals(1000, player.health);
		shoot(gun0, 100);
		tick(70);
		// Once group 0's gun is down, the fortress moves on to y 145, and gun 1 sits 24 px below
		// it.
		assertEquals(145, px(fortress.posY));
		assertEquals(px(fortress.posY) + 24, px(gun1.posY));
		assertTrue("the open group launches its payload", player.health < 1000);
		shoot(gun1, 100);
		tick(10);
		assertEquals(3, fortress.state);
		// The 20 is the 10 written in each of the two gun records.
		assertEquals(20, Stats.score);
		tick(100);
		assertFalse(GameWorld.isBattleActive());
	}

	@Test
	public void kind5MothershipLaunchesItsUnitsAndItsGunsRideAndEndWithIt() throws Exception {
		W w = new W();
		w.kind(5).s(60, 40).u("1").s(0, 80, 0);
		w.s(1).unit(5, 15, 0, 0, "3", 90, 10).none().none().none();
		w.s(10, 4).none().s(2).s(0).b(true).aimed().s(1).b(false).none();
		load("0", 1, w);
		tick(20);
		Entity ship = find("enemies", Mothership.class, 0);
		Entity gun = find("enemies", MothershipGun.class, 1);
		// The gun keeps the same 32 px offset at tick 20 and at tick 40, so it moves with the
		// mothership.
		assertEquals(px(ship.posX) + 32, px(gun.posX));
		assertNotNull("a Hornet is launched", find("enemies", Hornet.class, 0));
		tick(20);
		assertEquals(px(ship.posX) + 32, px(gun.posX));
		shoot(ship, 100);
		tick(2);
		// Two ticks after the mothership is shot, its gun has ended as well (state 2).
		assertEquals(2, gun.state);
		tick(10);
		assertEquals(80, Stats.score);
		clearAndRunOut(150);
	}

	@Test
	public void kind6BossGroupEndsAllItsTowersTogetherOnceDefeated() throws Exception {
		W w = new W();
		// wave 0 counts at once, wave 1 once the map has scrolled 20 px more
		w.kind(6).s(2).s(2880, 1).s(1, 0, 88, 2980, 0, 30, 0).none().none().b(false);
		w.s(2860, 2).s(2, 0, 40, 2980, 0, 30, 0).none().none().b(false);
		w.s(3, 5, 136, 2990, 0, 30, 0).none().none().b(false);
		load("1", 1, w);
		tick(3);
		// The third tower is the hull, listed after the two wave-0 towers; its animation index is
		// the 5 written as the second field of its record.
		Tower hull = (Tower) find("towers", Tower.class, 2);
		assertEquals(5, hull.animIndex);
		shoot(find("towers", Tower.class, 0), 100);
		shoot(find("towers", Tower.class, 1), 100);
		tick(2);
		assertEquals(1, hull.state);
		tick(10);
		assertEquals("wave 1 is not counted yet", 1, hull.state);
		tick(10);
		assertEquals(2, hull.state);
		assertFalse(GameWorld.isBattleActive());
		assertEquals(60, Stats.score);
	}

	@Test
	public void kind7ChainSegmentsFollowItsWayAndTheChainEndsWithThem() throws Exception {
		W w = new W();
		w.kind(7).s(88, 20).u("2").s(90, 0).none().s(3);
		for (int n = 0; n < 3; n++) {
			w.s(n, 10).none();
		}
		load("0", 1, w);
		tick(40);
		Entity chain = find("enemies", SegmentedEnemy.class, 0);
		Entity first = find("enemies", Segment.class, 0);
		Entity second = find("enemies", Segment.class, 1);
		// Each segment trails 12 px above the one in front, and the second keeps the chain's x
		// while it flies straight down.
		assertEquals(px(chain.posY) - 12, px(first.posY));
		assertEquals(px(first.posY) - 12, px(second.posY));
		assertEquals(px(chain.posX), px(second.posX));
		clearAndRunOut(10);
		assertEquals(3, chain.state);
		assertEquals(30, Stats.score);
	}

	@Test
	public void kind8EscortsKeepFormationThenBreakOff() throws Exception {
		W w = new W();
		w.kind(8).s(20).s(2);
		w.unit(1, 0, -22, 11, "3", 90, 10).none().none().none();
		w.unit(2, 13, 22, 11, "3", 90, 10).none().none().none();
		w.s(88, 30).u("1").s(0, 20, 0).none().none();
		load("0", 1, w);
		tick(10);
		Entity group = find("enemies", EscortGroup.class, 0);
		Entity left = find("enemies", Scout.class, 0);
		assertNotNull(left);
		// The left escort's layout offset of (-22, 11) shows up as 30 px left of and 16 px below
		// the group on screen.
		assertEquals(px(group.posX) - 30, px(left.posX));
		assertEquals(px(group.posY) + 16, px(left.posY));
		tick(20);
		assertTrue("broken off and flying down", px(left.posY) > px(group.posY) + 30);
		clearAndRunOut(10);
		// The 40 is the group's 20 plus 10 from each escort.
		assertEquals(40, Stats.score);
	}

	@Test
	public void kind9GunshipFiresCopiesOfItsBulletLaunchesEscortsAndSwingsArcs() throws Exception {
		W w = new W();
		w.kind(9).s(88, 40).u("0").s(0, 60, 0).none().none();
		w.s(8).u("4").s(0, 0, 10).none().none();
		w.s(15).s(1).unit(3, 0, 30, 0, "4", 90, 10).none().none().none();
		w.s(20, 30, 5, 2);
		load("0", 1, w);
		tick(80);
		assertTrue(list("enemyBullets").size() > 0);
		assertNotNull(find("enemies", Scout.class, 0));
		assertTrue("arcs", list("effects").size() > 0);
		assertTrue(player.health < 1000);
		Entity gunship = find("enemies", Gunship.class, 0);
		// a turning gunship (state 4) is not hit; the shot waits for it
		shoot(gunship, 100);
		// The loop stops as soon as the gunship ends, or after 30 ticks, so a turn that delays the
		// hit does not break the test.
		for (int k = 0; k < 30 && gunship.state != 2; k++) {
			tick(1);
		}
		assertEquals(2, gunship.state);
		tick(60);
		assertEquals(3, gunship.state);
		assertTrue(Stats.score >= 60);
		tick(150);
		assertFalse(GameWorld.isBattleActive());
	}

	@Test
	public void kind10BomberCirclesTrailsDropsSmokeAndTakesThemDown() throws Exception {
		W w = new W();
		w.kind(10).s(88, 60).u("0").s(0, 50, 0).none().none();
		w.s(5).aimed().s(10, 30);
		w.s(12).u("3").s(90, 20, 2);
		load("0", 1, w);
		tick(10);
		Entity bomber = find("enemies", Bomber.class, 0);
		Entity trail = find("enemies", Trail.class, 0);
		assertNotNull(trail);
		int dx = px(trail.posX) - px(bomber.posX);
		int dy = px(trail.posY) - px(bomber.posY);
		// 1600 is 40 squared, so the trail must sit about 40 px from the bomber; the 200 allows
		// for rounding to whole pixels.
		assertTrue(Math.abs(dx * dx + dy * dy - 1600) < 200);
		tick(80);
		assertTrue("smoke", list("smokes").size() > 0);
		assertTrue(player.health < 1000);
		Entity again = find("enemies", Trail.class, 0);
		// A different Trail object, alive again, shows that the old trail was replaced rather than
		// reused.
		assertTrue("trails are restarted", again != trail && again.state == 1);
		shoot(bomber, 100);
		tick(2);
		assertEquals(2, find("enemies", Trail.class, 0).state);
		tick(60);
		assertEquals(3, bomber.state);
		assertEquals(50, Stats.score);
		tick(10);
		assertFalse(GameWorld.isBattleActive());
	}

	// ---- behaviours

	/** one Interceptor at layout (x, y), the behaviour written by the caller */
	private W behaving(int x, int y, String speed, int angle) throws IOException {
		// Type 4 is spawned as an Interceptor worth 10, and the caller continues the stream with
		// b(true) and the behaviour's mode and fields.
		return new W().kind(0).unit(1, 4, x, y, speed, angle, 10);
	}

	@Test
	public void pathVisitsItsPointsWaitsAndFliesOn() throws Exception {
		// Mode 0 is followed by an int count of 2 points, each written as x, y and a wait; the
		// first point waits 5 ticks.
		W w = behaving(88, 20, "3", 90).b(true).s(0, 0).i(2).s(88, 60, 5).s(132, 60, 0).none().none();
		load("0", 1, w);
		Entity unit = find("enemies", Interceptor.class, 0);
		tick(22);
		assertEquals(120, px(unit.posX));
		assertEquals(87, px(unit.posY));
		tick(2);
		assertEquals(120, px(unit.posX));
		tick(56);
		assertTrue("flies on to the right", px(unit.posX) > 200);
		assertEquals(87, px(unit.posY));
		tick(40);
		assertFalse(GameWorld.isBattleActive());
	}

	@Test
	public void waitHoldsTheUnitThenLetsItGo() throws Exception {
		W w = behaving(88, 20, "2", 90).b(true).s(1, 10).none().none();
		load("0", 1, w);
		Entity unit = find("enemies", Interceptor.class, 0);
		tick(10);
		// At speed 2 the unit is at y 29 after 10 ticks and at y 39 five ticks later, so it moved
		// only in the later ticks.
		assertEquals(29, px(unit.posY));
		tick(5);
		assertEquals(39, px(unit.posY));
	}

	@Test
	public void orbitCirclesTheCentreThenFliesOff() throws Exception {
		// centre layout (88, 110) is screen (120, 160); radius 44 is 60 px
		W w = behaving(132, 110, "20", 0).b(true).s(2, 88, 110, 44, 0, 10, 36).none().none();
		load("0", 1, w);
		Entity unit = find("enemies", Interceptor.class, 0);
		for (int k = 0; k < 30; k++) {
			tick(1);
			int dx = px(unit.posX) - 120;
			int dy = px(unit.posY) - 160;
			// 3600 is 60 squared, the orbit radius in screen pixels; every one of the 30 ticks
			// must stay within 250 of it.
			assertTrue(Math.abs(dx * dx + dy * dy - 3600) < 250);
		}
		tick(20);
		int dx = px(unit.posX) - 120;
		int dy = px(unit.posY) - 160;
		// 6400 is 80 squared, 20 px beyond the orbit.
		assertTrue("flown off", dx * dx + dy * dy > 6400);
	}

	@Test
	public void swaySteersTowardTheTarget() throws Exception {
		player.setPosition(Fixed.fromInt(200), Fixed.fromInt(300));
		W w = behaving(22, 20, "3", 90).b(true).s(3, 1, 100).none().none();
		load("0", 1, w);
		Entity unit = find("enemies", Interceptor.class, 0);
		tick(30);
		assertTrue(px(unit.posX) > 60);
		// mode 0 turns only the sideways speed towards a target that it is still closing on
		world();
		player.setPosition(Fixed.fromInt(200), Fixed.fromInt(300));
		load("0", 1, behaving(22, 20, "3", 90).b(true).s(3, 0, 100).none().none());
		unit = find("enemies", Interceptor.class, 0);
		tick(30);
		assertTrue(px(unit.posX) > 60);
	}

	@Test
	public void followHoldsTheUnitAtThePointOfItsLeaderAndEndsWithIt() throws Exception {
		W w = new W();
		w.kind(0).unit(1, 0, 88, 40, "0", 0, 10).none().none().none();
		// Mode 4 points at the unit with id 1 and its point set 20, so the Sentinel takes its
		// place from the Scout's frame.
		w.kind(0).unit(2, 12, 20, 20, "0", 0, 10).b(true).s(4, 1, 20, 0).none().none();
		load("0", 2, w);
		tick(30);
		Entity leader = find("enemies", Scout.class, 0);
		Entity follower = find("enemies", Sentinel.class, 0);
		// point 0 of set 20 is a wingman slot left of and below a 24 px ship
		assertEquals(px(leader.posX) - 24, px(follower.posX));
		assertEquals(px(leader.posY) + 6, px(follower.posY));
		shoot(leader, 100);
		tick(2);
		// Two ticks after the leader is hit, the follower has ended too (state 2), although
		// nothing shot it.
		assertEquals(2, follower.state);
		tick(10);
		assertFalse(GameWorld.isBattleActive());
	}
}
