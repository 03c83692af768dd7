package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks a text into lines that fit a width. '$' and '\n' start a new line; otherwise a line
 * breaks at the last character that fits, as Chinese text has no spaces.
 */
public final class TextWrapper {
	public static String[] wrap(String text, int width, Font font) {
		Vector lines = new Vector();
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (c == '\n' || c == '$') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				lineWidth = 0;
				continue;
			}
			int w = font.charWidth(c);
			if (lineWidth + w > width && i > start) {
				lines.addElement(text.substring(start, i));
				start = i;
				lineWidth = 0;
			}
			lineWidth += w;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
