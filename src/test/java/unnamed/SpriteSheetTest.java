package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * Loads the packs and layers under src/main/resources. No frame is drawn, so no display is needed.
 */
public class SpriteSheetTest {

	@After
	public void release() {
		SpriteSheet.releaseImages();
		SpriteSheet.releaseMap();
	}

	@Test
	public void loadsPacksAndLayersAsLevelScreenDoes() {
		MapLoader map = new MapLoader();
		map.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_1_1.bin")));
		map.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_1_2.bin")));
		SpriteSheet.setMap(map);
		assertEquals(3200, map.rowCount * map.tileHeight);
		assertEquals(2, map.layers.size());
		SpriteSheet.loadImagePack("/image/bz.bin");
		SpriteSheet.loadImagePack("/image/Enemy-1.bin");
		SpriteSheet.loadImagePack("/image/GameInterface.bin");
		SpriteSheet.loadImagePack("/image/GameInterface_big.bin");
		SpriteSheet.loadImagePack("/image/caidan.bin");
		SpriteSheet.finishLoading();

		assertEquals(4, SpriteSheet.getAnimation(369).length);
		assertEquals(10, SpriteSheet.loadFrames(397).length);
		// the health bar's place is the first rect of frame 376, and the bar fills it
		Rect bar = SpriteSheet.getFrameRects(SpriteSheet.getAnimation(376)[0])[0];
		assertEquals(bar.width, SpriteSheet.frameWidth(SpriteSheet.getAnimation(377)[0]));
		// level select: nine level centres and the title area
		assertEquals(10, SpriteSheet.getRects(SpriteSheet.loadFrames(291)[0]).length);
		// Scout: the nose of a 24 px ship is 12 px above its origin
		Hitbox[] nose = SpriteSheet.getPoints(SpriteSheet.frameSequence(0)[0], 0);
		assertEquals(-12, nose[0].y);
	}

	@Test
	public void unknownOrReleasedSequenceIsNull() {
		SpriteSheet.loadImagePack("/image/GameInterface.bin");
		assertNull(SpriteSheet.getFrameSequence(9999));
		assertNull(SpriteSheet.getFrameSequence(-1));
		SpriteSheet.releaseImages();
		assertNull(SpriteSheet.getFrameSequence(375));
	}

	@Test
	public void missingPointSetIsNull() {
		SpriteSheet.loadImagePack("/image/Enemy-1.bin");
		short frame = SpriteSheet.getFrames(48)[0];
		assertNotNull(SpriteSheet.getPoints(frame, 7));
		assertNull(SpriteSheet.getPoints(frame, 15));
		assertNull(SpriteSheet.getPoints((short) -1, 0));
	}

	@Test
	public void boxesFallBackToTheWholeFrame() {
		SpriteSheet.loadImagePack("/image/Enemy-1.bin");
		// a shot has no box sets: one box covering the frame around its centre origin
		Rect[] boxes = SpriteSheet.getBoxes(SpriteSheet.getFrames(146)[0], 3);
		assertEquals(1, boxes.length);
		assertEquals(-6, boxes[0].x);
		assertEquals(12, boxes[0].width);
		assertNull(SpriteSheet.getBoxes((short) -1, 0));
	}
}
