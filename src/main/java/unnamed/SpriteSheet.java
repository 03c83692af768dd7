package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image packs and the tile map. Frames and sequences have global ids, so packs loaded together
 * must not share ids; a later pack replaces an id an earlier one defined. A frame is a flat box
 * made from its shape (size, origin, rect sets, point sets) and its look (style and colour); its
 * image is created on first use. Rects and points are relative to the frame's origin.
 *
 * Pack file, big-endian:
 *   short shapeCount; per shape: short width, height, originX, originY,
 *     byte rectSetCount; per set: byte set, byte count, count x (short x, y, width, height),
 *     byte pointSetCount; per set: byte set, byte count, count x (short x, y)
 *   short frameCount; per frame: short id, short shape (index in this pack), byte style, int rgb
 *   short sequenceCount; per sequence: short id, byte count, count x short frame id
 * Styles: 0 filled with a darker outline, 1 outline only, 2 invisible (layout rects), 3 filled.
 *
 * Layer file, big-endian:
 *   short columns, rows, tileWidth, tileHeight
 *   byte tileCount, tileCount x short frame id
 *   rows x columns x byte cell: 0 empty, k the frame of tile k - 1
 * A tile frame's origin is its top-left corner.
 */
public final class SpriteSheet {
	private static final int FILLED = 0;
	private static final int OUTLINE = 1;
	private static final int INVISIBLE = 2;

	// parts of a shape, which is an Object[]
	private static final int SIZE = 0; // int[] {width, height, originX, originY}
	private static final int RECTS = 1; // Rect[][] by set number
	private static final int POINTS = 2; // Hitbox[][] by set number
	private static final int WHOLE = 3; // Rect[] covering the whole frame

	private static short[][] sequences = new short[0][];
	// by frame id; a null shape means the frame is not loaded
	private static Object[][] frameShapes = new Object[0][];
	private static int[] frameLooks = new int[0]; // style << 24 | rgb
	private static Image[] frameImages = new Image[0];

	private static MapLoader map;

	public static InputStream openResource(String path) { return SpriteSheet.class.getResourceAsStream(path); }

	/** adds the pack's frames and sequences; a missing or broken pack is reported and skipped */
	public static void loadImagePack(String path) {
		InputStream in = openResource(path);
		if (in == null) {
			System.out.println("no image pack " + path);
			return;
		}
		try {
			DataInputStream data = new DataInputStream(in);
			Object[][] shapes = new Object[data.readShort()][];
			for (int i = 0; i < shapes.length; i++) {
				shapes[i] = readShape(data);
			}
			for (int i = data.readShort(); i > 0; i--) {
				int id = data.readShort();
				Object[] shape = shapes[data.readShort()];
				int style = data.readUnsignedByte();
				int rgb = data.readInt() & 0xFFFFFF;
				growFrames(id + 1);
				frameShapes[id] = shape;
				frameLooks[id] = style << 24 | rgb;
				frameImages[id] = null;
			}
			for (int i = data.readShort(); i > 0; i--) {
				int id = data.readShort();
				short[] frames = new short[data.readUnsignedByte()];
				for (int k = 0; k < frames.length; k++) {
					frames[k] = data.readShort();
				}
				if (id >= sequences.length) {
					short[][] grown = new short[id + 1][];
					System.arraycopy(sequences, 0, grown, 0, sequences.length);
					sequences = grown;
				}
				sequences[id] = frames;
			}
		} catch (Exception e) {
			System.out.println("bad image pack " + path + ": " + e);
		}
		close(in);
	}

	private static Object[] readShape(DataInputStream in) throws java.io.IOException {
		int width = in.readShort();
		int height = in.readShort();
		int originX = in.readShort();
		int originY = in.readShort();
		// sets are stored sparsely and kept in arrays indexed by set number
		int count = in.readUnsignedByte();
		int[] numbers = new int[count];
		Rect[][] rectLists = new Rect[count][];
		int top = 0;
		for (int i = 0; i < count; i++) {
			numbers[i] = in.readUnsignedByte();
			rectLists[i] = new Rect[in.readUnsignedByte()];
			for (int k = 0; k < rectLists[i].length; k++) {
				rectLists[i][k] = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
			}
			top = Math.max(top, numbers[i] + 1);
		}
		Rect[][] rects = new Rect[top][];
		for (int i = 0; i < count; i++) {
			rects[numbers[i]] = rectLists[i];
		}
		count = in.readUnsignedByte();
		numbers = new int[count];
		Hitbox[][] pointLists = new Hitbox[count][];
		top = 0;
		for (int i = 0; i < count; i++) {
			numbers[i] = in.readUnsignedByte();
			pointLists[i] = new Hitbox[in.readUnsignedByte()];
			for (int k = 0; k < pointLists[i].length; k++) {
				pointLists[i][k] = new Hitbox(in.readShort(), in.readShort());
			}
			top = Math.max(top, numbers[i] + 1);
		}
		Hitbox[][] points = new Hitbox[top][];
		for (int i = 0; i < count; i++) {
			points[numbers[i]] = pointLists[i];
		}
		Rect[] whole = { new Rect(-originX, -originY, width, height) };
		return new Object[] { new int[] { width, height, originX, originY }, rects, points, whole };
	}

	private static void growFrames(int size) {
		if (size > frameShapes.length) {
			size = Math.max(size, frameShapes.length * 2);
			Object[][] shapes = new Object[size][];
			int[] looks = new int[size];
			Image[] images = new Image[size];
			System.arraycopy(frameShapes, 0, shapes, 0, frameShapes.length);
			System.arraycopy(frameLooks, 0, looks, 0, frameLooks.length);
			System.arraycopy(frameImages, 0, images, 0, frameImages.length);
			frameShapes = shapes;
			frameLooks = looks;
			frameImages = images;
		}
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (Exception e) {
		}
	}

	/** ends a batch of loadImagePack calls: reports sequence frames that no loaded pack holds */
	public static void finishLoading() {
		for (int id = 0; id < sequences.length; id++) {
			for (int k = 0; sequences[id] != null && k < sequences[id].length; k++) {
				if (shapeOf(sequences[id][k]) == null) {
					System.out.println("sequence " + id + " has missing frame " + sequences[id][k]);
				}
			}
		}
	}

	/** drops every frame, sequence and image */
	public static void releaseImages() {
		sequences = new short[0][];
		frameShapes = new Object[0][];
		frameLooks = new int[0];
		frameImages = new Image[0];
	}

	/** frame ids of sequence id; null if unknown */
	public static short[] getFrameSequence(int id) {
		return id >= 0 && id < sequences.length ? sequences[id] : null;
	}
	public static short[] frameSequence(int id) { return getFrameSequence(id); }
	public static short[] getFrames(int id) { return getFrameSequence(id); }
	public static short[] loadSequence(int id) { return getFrameSequence(id); }
	public static short[] loadFrames(int id) { return getFrameSequence(id); }
	public static short[] getAnimation(int id) { return getFrameSequence(id); }

	private static Object[] shapeOf(int frame) {
		return frame >= 0 && frame < frameShapes.length ? frameShapes[frame] : null;
	}

	/** 0 for a frame that is not loaded */
	public static int frameWidth(short frame) {
		Object[] shape = shapeOf(frame);
		return shape == null ? 0 : ((int[]) shape[SIZE])[0];
	}

	public static int frameHeight(short frame) {
		Object[] shape = shapeOf(frame);
		return shape == null ? 0 : ((int[]) shape[SIZE])[1];
	}

	/** the frame's rect list (rect set 0), relative to the frame's origin; null if it has none */
	public static Rect[] getRects(short frame) {
		Object[] shape = shapeOf(frame);
		if (shape == null) {
			return null;
		}
		Rect[][] sets = (Rect[][]) shape[RECTS];
		return sets.length > 0 ? sets[0] : null;
	}
	public static Rect[] getFrameRects(short frame) { return getRects(frame); }

	/** collision boxes of a frame for a mode; the whole frame when it has no such set; null for frame < 0 */
	public static Rect[] getBoxes(short frame, int set) {
		Object[] shape = shapeOf(frame);
		if (shape == null) {
			return null;
		}
		Rect[][] sets = (Rect[][]) shape[RECTS];
		if (set >= 0 && set < sets.length && sets[set] != null) {
			return sets[set];
		}
		return (Rect[]) shape[WHOLE];
	}

	/** point set of a frame; null when absent or frame < 0 */
	public static Hitbox[] getPoints(short frame, int set) {
		Object[] shape = shapeOf(frame);
		if (shape == null) {
			return null;
		}
		Hitbox[][] sets = (Hitbox[][]) shape[POINTS];
		return set >= 0 && set < sets.length ? sets[set] : null;
	}

	/**
	 * Draws the frame with its origin at (x, y). The clip is set to the frame's box and left
	 * there, so callers set their own clip before drawing anything else.
	 */
	public static void drawFrame(Graphics g, short frame, int x, int y) {
		Image image = imageOf(frame);
		if (image != null) {
			int[] size = (int[]) frameShapes[frame][SIZE];
			x -= size[2];
			y -= size[3];
			g.setClip(x, y, size[0], size[1]);
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
	public static void draw(Graphics g, short frame, int x, int y) { drawFrame(g, frame, x, y); }
	public static void drawTile(Graphics g, short frame, int x, int y) { drawFrame(g, frame, x, y); }

	/** draws the frame with its origin at (x, y), clipped to exactly the given rectangle */
	public static void drawFrameClipped(Graphics g, short frame, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
		Image image = imageOf(frame);
		if (image != null) {
			int[] size = (int[]) frameShapes[frame][SIZE];
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.drawImage(image, x - size[2], y - size[3], Graphics.TOP | Graphics.LEFT);
		}
	}

	/** creates the frame's image if it is not cached yet */
	public static void prepareFrame(short frame) {
		if (shapeOf(frame) != null && frameImages[frame] == null) {
			frameImages[frame] = createImage(frame);
		}
	}

	/** creates the frame's image anew, dropping the cached one */
	public static void resetFrame(short frame) {
		if (shapeOf(frame) != null) {
			frameImages[frame] = null;
			prepareFrame(frame);
		}
	}

	private static Image imageOf(short frame) {
		prepareFrame(frame);
		return shapeOf(frame) == null ? null : frameImages[frame];
	}

	// null for an invisible frame
	private static Image createImage(int frame) {
		int[] size = (int[]) frameShapes[frame][SIZE];
		int width = size[0];
		int height = size[1];
		int style = frameLooks[frame] >>> 24;
		if (style == INVISIBLE || width <= 0 || height <= 0) {
			return null;
		}
		int fill = 0xFF000000 | frameLooks[frame];
		int edge = style == FILLED ? 0xFF000000 | (frameLooks[frame] >> 1 & 0x7F7F7F) : fill;
		int inside = style == OUTLINE ? 0 : fill;
		int[] argb = new int[width * height];
		for (int y = 0, i = 0; y < height; y++) {
			for (int x = 0; x < width; x++, i++) {
				argb[i] = x == 0 || y == 0 || x == width - 1 || y == height - 1 ? edge : inside;
			}
		}
		return Image.createRGBImage(argb, width, height, true);
	}

	/** reads a layer file into a map of one layer; null, reported, when missing or broken */
	public static MapLoader readLayer(InputStream in) {
		if (in == null) {
			System.out.println("no map layer");
			return null;
		}
		MapLoader layer = null;
		try {
			DataInputStream data = new DataInputStream(in);
			int columns = data.readShort();
			int rows = data.readShort();
			MapLoader read = new MapLoader();
			read.tileWidth = data.readShort();
			read.tileHeight = data.readShort();
			short[] tiles = new short[data.readUnsignedByte()];
			for (int i = 0; i < tiles.length; i++) {
				tiles[i] = data.readShort();
			}
			short[][] grid = new short[rows][columns];
			for (int row = 0; row < rows; row++) {
				for (int column = 0; column < columns; column++) {
					int cell = data.readUnsignedByte();
					grid[row][column] = cell == 0 ? -1 : tiles[cell - 1];
				}
			}
			read.columnCount = columns;
			read.rowCount = rows;
			read.layers.addElement(grid);
			layer = read;
		} catch (Exception e) {
			System.out.println("bad map layer: " + e);
		}
		close(in);
		return layer;
	}

	public static void setMap(MapLoader map) {
		SpriteSheet.map = map;
	}

	/**
	 * Draws every layer of the map, bottom first, with the map's top-left corner at (x, y). Only
	 * the cells inside the current clip are drawn, and the clip is restored afterwards.
	 */
	public static void drawMap(Graphics g, int x, int y) {
		if (map == null || map.tileWidth <= 0 || map.tileHeight <= 0) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int firstRow = Math.max(0, floorDiv(clipY - y, map.tileHeight));
		int lastRow = Math.min(map.rowCount - 1, floorDiv(clipY + clipHeight - 1 - y, map.tileHeight));
		int firstColumn = Math.max(0, floorDiv(clipX - x, map.tileWidth));
		int lastColumn = Math.min(map.columnCount - 1, floorDiv(clipX + clipWidth - 1 - x, map.tileWidth));
		for (int i = 0; i < map.layers.size(); i++) {
			short[][] grid = (short[][]) map.layers.elementAt(i);
			for (int row = firstRow; row <= lastRow && row < grid.length; row++) {
				for (int column = firstColumn; column <= lastColumn && column < grid[row].length; column++) {
					if (grid[row][column] >= 0) {
						drawFrame(g, grid[row][column], x + column * map.tileWidth, y + row * map.tileHeight);
					}
				}
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private static int floorDiv(int a, int b) {
		return a >= 0 ? a / b : -((b - 1 - a) / b);
	}

	public static void releaseMap() {
		map = null;
	}
}
