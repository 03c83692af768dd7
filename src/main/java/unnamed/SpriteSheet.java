package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: API fixed, bodies to be written (issue 3).
 */
public final class SpriteSheet {

	public static InputStream openResource(String path) { return SpriteSheet.class.getResourceAsStream(path); }
	public static void loadImagePack(String path) {}
	public static void finishLoading() {}
	public static void releaseImages() {}

	/** frame ids of sequence id; null if unknown */
	public static short[] getFrameSequence(int id) { return null; }
	public static short[] frameSequence(int id) { return getFrameSequence(id); }
	public static short[] getFrames(int id) { return getFrameSequence(id); }
	public static short[] loadSequence(int id) { return getFrameSequence(id); }
	public static short[] loadFrames(int id) { return getFrameSequence(id); }
	public static short[] getAnimation(int id) { return getFrameSequence(id); }

	public static int frameWidth(short frame) { return 0; }
	public static int frameHeight(short frame) { return 0; }

	/** the frame's rect list (rect set 0), relative to the frame's origin */
	public static Rect[] getRects(short frame) { return null; }
	public static Rect[] getFrameRects(short frame) { return getRects(frame); }
	/** collision boxes of a frame for a mode; the whole frame when it has no such set; null for frame < 0 */
	public static Rect[] getBoxes(short frame, int set) { return null; }
	/** point set of a frame; null when absent or frame < 0 */
	public static Hitbox[] getPoints(short frame, int set) { return null; }

	/** draws the frame with its origin at (x, y) */
	public static void drawFrame(Graphics g, short frame, int x, int y) {}
	public static void draw(Graphics g, short frame, int x, int y) { drawFrame(g, frame, x, y); }
	public static void drawTile(Graphics g, short frame, int x, int y) { drawFrame(g, frame, x, y); }
	public static void drawFrameClipped(Graphics g, short frame, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {}
	public static void prepareFrame(short frame) {}
	public static void resetFrame(short frame) {}

	public static short[][] readLayer(InputStream in) { return null; }
	public static void setMap(MapLoader map) {}
	public static void drawMap(Graphics g, int x, int y) {}
	public static void releaseMap() {}
}
