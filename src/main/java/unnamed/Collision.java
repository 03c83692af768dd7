package unnamed;

/**
 * Overlap tests between frames placed at pixel positions. A frame's boxes for a mode come from
 * its rect sets (SpriteSheet.getBoxes); a frame id below 0 has no boxes and overlaps nothing.
 */
public final class Collision {

	/**
	 * True when a box of frame first (mode firstMode) at (firstX, firstY) meets a box of frame
	 * second (mode secondMode) at (secondX, secondY).
	 */
	public static boolean overlaps(int firstX, int firstY, short first, int firstMode, int secondX,
			int secondY, short second, int secondMode) {
		Rect[] a = SpriteSheet.getBoxes(first, firstMode);
		Rect[] b = SpriteSheet.getBoxes(second, secondMode);
		if (a == null || b == null) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (intersects(firstX + a[i].x, firstY + a[i].y, a[i].width, a[i].height,
						secondX + b[j].x, secondY + b[j].y, b[j].width, b[j].height)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the rectangle meets a box of the frame at (x, y).
	 */
	public static boolean overlaps(int left, int top, int width, int height, short frame, int x, int y,
			int mode) {
		Rect[] boxes = SpriteSheet.getBoxes(frame, mode);
		if (boxes == null) {
			return false;
		}
		for (int i = 0; i < boxes.length; i++) {
			if (intersects(left, top, width, height, x + boxes[i].x, y + boxes[i].y, boxes[i].width,
					boxes[i].height)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the segment from (x1, y1) to (x2, y2) crosses a box of the frame at (x, y).
	 */
	public static boolean lineOverlaps(int x1, int y1, int x2, int y2, short frame, int x, int y,
			int mode) {
		Rect[] boxes = SpriteSheet.getBoxes(frame, mode);
		if (boxes == null) {
			return false;
		}
		for (int i = 0; i < boxes.length; i++) {
			if (clips(x1, y1, x2, y2, x + boxes[i].x, y + boxes[i].y, boxes[i].width, boxes[i].height)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The point set that holds a frame's anchors of the given kind.
	 */
	public static int anchorSetOf(int kind) {
		return kind;
	}

	private static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}

	/**
	 * Cuts the segment to the box one edge at a time; something is left when they meet.
	 */
	private static boolean clips(int x1, int y1, int x2, int y2, int left, int top, int width, int height) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// the part of the segment inside is t0..t1 of 0..1, kept as fractions over a common scale
		long t0 = 0;
		long t1 = Fixed.ONE;
		int[] p = { -dx, dx, -dy, dy };
		int[] q = { x1 - left, left + width - x1, y1 - top, top + height - y1 };
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0) {
					return false;
				}
			} else {
				long t = ((long) q[i] << Fixed.SHIFT) / p[i];
				if (p[i] < 0) {
					if (t > t1) {
						return false;
					}
					if (t > t0) {
						t0 = t;
					}
				} else {
					if (t < t0) {
						return false;
					}
					if (t < t1) {
						t1 = t;
					}
				}
			}
		}
		return true;
	}
}
