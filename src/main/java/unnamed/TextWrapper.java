package unnamed;

import javax.microedition.lcdui.Font;

/**
 * SKELETON: API fixed, bodies to be written (issue 4).
 */
public final class TextWrapper {
	public static String[] wrap(String text, int width, Font font) { return new String[0]; }
}
