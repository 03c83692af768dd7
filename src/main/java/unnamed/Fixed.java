package unnamed;

import java.util.Random;

/**
 * Fixed-point arithmetic with 16 fraction bits, and the parsing and formatting of the decimal
 * texts that stage files store speeds in. The one-line aliases keep the names the callers use.
 */
public class Fixed {

	public static final int SHIFT = 16;
	public static final int ONE = 1 << SHIFT;

	private static final Random random = new Random();

	public static int fromInt(int i) {
		return i << SHIFT;
	}

	/**
	 * Rounds toward negative infinity, so -0.5 gives -1.
	 */
	public static int toInt(int f) {
		return f >> SHIFT;
	}

	public static int add(int a, int b) {
		return a + b;
	}

	public static int sub(int a, int b) {
		return a - b;
	}

	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> SHIFT);
	}

	public static int div(int a, int b) {
		return (int) (((long) a << SHIFT) / b);
	}

	/**
	 * A ground enemy's map y less the scroll position gives its screen y.
	 */
	public static int applyScroll(int y, int scroll) {
		return y - scroll;
	}

	/**
	 * 0 to n - 1.
	 */
	public static int randomInt(int n) {
		return (random.nextInt() >>> 1) % n;
	}

	/**
	 * Reads "12", "-0.5" or "1.25". Digits past the fourth decimal are ignored.
	 */
	public static int parse(String text) {
		text = text.trim();
		boolean negative = text.startsWith("-");
		if (negative || text.startsWith("+")) {
			text = text.substring(1);
		}
		int dot = text.indexOf('.');
		String whole = dot < 0 ? text : text.substring(0, dot);
		String fraction = dot < 0 ? "" : text.substring(dot + 1);
		int value = whole.length() == 0 ? 0 : fromInt(Integer.parseInt(whole));
		int scale = 1;
		int digits = 0;
		for (int i = 0; i < fraction.length() && i < 4; i++) {
			digits = digits * 10 + (fraction.charAt(i) - '0');
			scale *= 10;
		}
		value += (int) (((long) digits << SHIFT) / scale);
		return negative ? -value : value;
	}

	/**
	 * Writes the value with up to four decimals and no trailing zeros: 0 gives "0", 1.5 gives
	 * "1.5".
	 */
	public static String format(int f) {
		StringBuffer text = new StringBuffer();
		long v = f;
		if (v < 0) {
			text.append('-');
			v = -v;
		}
		long whole = v >> SHIFT;
		long fraction = ((v & (ONE - 1)) * 10000 + (ONE >> 1)) >> SHIFT;
		if (fraction >= 10000) {
			whole++;
			fraction -= 10000;
		}
		text.append(whole);
		if (fraction > 0) {
			String digits = String.valueOf(10000 + fraction).substring(1);
			int end = digits.length();
			while (digits.charAt(end - 1) == '0') {
				end--;
			}
			text.append('.').append(digits.substring(0, end));
		}
		if (text.toString().equals("-0")) {
			return "0";
		}
		return text.toString();
	}

	// the other names the callers use
	public static int toFixed(int i) { return fromInt(i); }
	public static int toPixels(int f) { return toInt(f); }
	public static int subtract(int a, int b) { return sub(a, b); }
	public static int multiply(int a, int b) { return mul(a, b); }
	public static int divide(int a, int b) { return div(a, b); }
	public static int move(int a, int velocity) { return add(a, velocity); }
	public static int approach(int a, int velocity) { return add(a, velocity); }
}
