/*
 * Converts between whole-degree angles and fixed-point vector components. sin folds any angle into
 * 0..90 and reads the quarter-wave table, and cos and the velocity helpers are built on it.
 * angleOf works the other way: it finds the nearest tabled tangent in 0..45 and mirrors that into
 * the right quadrant. magnitude takes an integer square root.
 */
package unnamed;

/**
 * Angles in whole degrees on the screen's axes: 0 points along +x, 90 along +y (down the
 * screen), 270 up. Lengths and components are fixed point.
 */
public class Trig {

	/**
	 * sin of 0..90 degrees, fixed point.
	 */
	private static final int[] SIN = { 0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252,
			11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336, 22415, 23486, 24550,
			25607, 26656, 27697, 28729, 29753, 30767, 31772, 32768, 33754, 34729, 35693, 36647, 37590,
			38521, 39441, 40348, 41243, 42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703,
			49461, 50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175, 56756, 57319,
			57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183, 61584, 61966, 62328, 62672, 62997,
			63303, 63589, 63856, 64104, 64332, 64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446,
			65496, 65526, 65536 };

	public static int sin(int angle) {
		// Java's % keeps the sign, so -90 stays -90, becomes 270 here, and returns -SIN[90].
		angle %= 360;
		if (angle < 0) {
			angle += 360;
		}
		if (angle <= 90) {
			return SIN[angle];
		}
		if (angle <= 180) {
			return SIN[180 - angle];
		}
		if (angle <= 270) {
			return -SIN[angle - 180];
		}
		return -SIN[360 - angle];
	}

	public static int cos(int angle) {
		return sin(angle + 90);
	}

	public static int velocityX(int speed, int angle) {
		return Fixed.mul(speed, cos(angle));
	}

	public static int velocityY(int speed, int angle) {
		return Fixed.mul(speed, sin(angle));
	}

	/**
	 * The direction of (dx, dy), 0..359. (0, 0) gives 0.
	 */
	public static int angleOf(int dy, int dx) {
		long ax = Math.abs((long) dx);
		long ay = Math.abs((long) dy);
		if (ax == 0 && ay == 0) {
			return 0;
		}
		int a;
		// Dividing the smaller part by the larger keeps the ratio in 0..1; above 45 degrees the
		// complement is used. Example: dx=1, dy=2 gives 90 - 27 = 63.
		if (ax >= ay) {
			a = atanOfRatio((ay << Fixed.SHIFT) / ax);
		} else {
			a = 90 - atanOfRatio((ax << Fixed.SHIFT) / ay);
		}
		if (dx >= 0 && dy >= 0) {
			return a % 360;
		}
		if (dx < 0 && dy >= 0) {
			return 180 - a;
		}
		// dx < 0, dy < 0 gives 180 + a; otherwise dy < 0 gives 360 - a, where % turns 360 into 0.
		if (dx < 0) {
			return 180 + a;
		}
		return (360 - a) % 360;
	}

	/**
	 * The degree 0..45 whose tangent is nearest the fixed-point ratio 0..1.
	 */
	private static int atanOfRatio(long ratio) {
		int best = 0;
		long bestGap = Long.MAX_VALUE;
		for (int d = 0; d <= 45; d++) {
			// The tangent is sin over cos, with SIN[90 - d] as cos; d <= 45 keeps the divisor
			// nonzero.
			long tan = ((long) SIN[d] << Fixed.SHIFT) / SIN[90 - d];
			long gap = Math.abs(tan - ratio);
			if (gap < bestGap) {
				bestGap = gap;
				best = d;
			}
		}
		return best;
	}

	/**
	 * The length of (vx, vy).
	 */
	public static int magnitude(int vx, int vy) {
		long square = (long) vx * vx + (long) vy * vy;
		long root = 0;
		// Each pass settles one bit of the root, starting from the largest power of four not above
		// square.
		long bit = 1L << 62;
		while (bit > square) {
			bit >>= 2;
		}
		while (bit != 0) {
			if (square >= root + bit) {
				square -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
			bit >>= 2;
		}
		return (int) root;
	}

	// the other names the callers use
	public static int xComponent(int speed, int angle) { return velocityX(speed, angle); }
	public static int yComponent(int speed, int angle) { return velocityY(speed, angle); }
}
