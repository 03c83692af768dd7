/*
 * Checks GameWorld.loadStage, Fixed and Trig on small inputs built in memory. oneUnitStage writes
 * a one-unit stage with DataOutputStream; the load test then reads the scroll values that
 * loadStage puts in LevelScreen's static fields, and checks that GameWorld.reset ends the battle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class GameWorldTest {

	/**
	 * A stage header and one air unit record (kind 0) with no behaviour, patterns or drop.
	 */
	static byte[] oneUnitStage(String speed, int startOffset, int cycleY) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The writes follow the field order loadStage reads; the speed goes in as text with
		// writeUTF and comes back parsed as fixed point.
		out.writeShort(0);
		out.writeUTF(speed);
		out.writeShort(startOffset);
		out.writeShort(0);
		out.writeShort(cycleY);
		out.writeInt(1);
		out.writeByte(0);
		out.writeShort(7); // id
		out.writeShort(0); // type: Scout
		out.writeShort(88); // layout x
		out.writeShort(110); // layout y
		out.writeUTF("2.5");
		out.writeShort(90);
		out.writeShort(30); // health
		out.writeShort(100); // spawn time
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeInt(0); // messages
		return bytes.toByteArray();
	}

	@Test
	public void loadStageSetsTheMapAndQueuesTheUnits() throws IOException {
		GameWorld.reset();
		LevelScreen.mapHeight = 2000;
		GameWorld.loadStage(new ByteArrayInputStream(oneUnitStage("1.5", 100, 640)));
		assertEquals(Fixed.ONE * 3 / 2, LevelScreen.scrollSpeed);
		// The map starts scrolled to its bottom less the screen's 320 rows and the start offset:
		// 2000 - 320 - 100 = 1580 pixels, as fixed point.
		assertEquals(Fixed.fromInt(2000 - 320 - 100), LevelScreen.scrollY);
		// The wrap row is kept as a plain pixel count, not as fixed point.
		assertEquals(640, LevelScreen.scrollWrapY);
		assertTrue(GameWorld.isBattleActive());
		GameWorld.reset();
		assertFalse(GameWorld.isBattleActive());
	}

	@Test
	public void fixedPointParsesAndFormatsStageTexts() {
		assertEquals(-Fixed.ONE / 2, Fixed.parse("-0.5"));
		assertEquals(Fixed.fromInt(12), Fixed.parse("12"));
		assertEquals("1.25", Fixed.format(Fixed.parse("1.25")));
		assertEquals("0", Fixed.format(0));
		// Converting -0.5 gives -1, so toInt rounds down rather than toward zero.
		assertEquals(-1, Fixed.toInt(-Fixed.ONE / 2));
		assertEquals(Fixed.fromInt(6), Fixed.mul(Fixed.fromInt(2), Fixed.fromInt(3)));
		assertEquals(Fixed.ONE / 4, Fixed.div(Fixed.ONE, Fixed.fromInt(4)));
	}

	@Test
	public void anglesFollowTheScreenAxes() {
		// Angle 0 points along +y and 90 along +x, so (1, -1) gives 135; magnitude of (3, 4) must
		// come out as exactly 5.
		assertEquals(0, Trig.angleOf(0, Fixed.ONE));
		assertEquals(90, Trig.angleOf(Fixed.ONE, 0));
		assertEquals(135, Trig.angleOf(Fixed.ONE, -Fixed.ONE));
		assertEquals(270, Trig.angleOf(-Fixed.ONE, 0));
		assertEquals(-Fixed.fromInt(3), Trig.velocityY(Fixed.fromInt(3), 270));
		assertEquals(Fixed.fromInt(5), Trig.magnitude(Fixed.fromInt(3), Fixed.fromInt(4)));
	}
}
