/*
 * Draws a message in a filled, outlined box centred on the screen, with optional soft key labels
 * on black strips in the bottom corners. The text is wrapped once in the constructor, so each
 * paint only lays out the stored lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A message box in the middle of the screen, with the soft key labels (left and right, either
 * may be null) in the bottom corners.
 */
public final class Dialog {
	private static final int WIDTH = 200;
	private static final int MARGIN = 6;
	final String text;
	final String leftLabel;
	final String rightLabel;
	private final String[] lines;

	public Dialog(String text, String leftLabel, String rightLabel) {
		this.text = text;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		// Wrap width is 200 - 2 * 6 = 188 pixels, leaving a 6-pixel margin on each side.
		lines = TextWrapper.wrap(text, WIDTH - MARGIN * 2, Screen.font);
	}

	public void paint(Graphics g) {
		Font font = Screen.font;
		int lineHeight = font.getHeight() + 1;
		// For example, 3 lines with a 12-pixel font give 3 * 13 + 12 = 51 pixels.
		int height = lines.length * lineHeight + MARGIN * 2;
		int x = (Screen.width - WIDTH) / 2;
		int y = (Screen.height - height) / 2;
		// Resetting the clip to the full screen keeps any earlier clip from cutting off the box or
		// labels.
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setFont(font);
		g.setColor(0x303030);
		g.fillRect(x, y, WIDTH, height);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, WIDTH, height);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x + MARGIN, y + MARGIN + i * lineHeight, Graphics.LEFT | Graphics.TOP);
		}
		int labelHeight = font.getHeight() + 2;
		if (leftLabel != null) {
			g.setColor(0);
			// The strip is 2 pixels wider than the label on each side.
			g.fillRect(0, Screen.height - labelHeight, font.stringWidth(leftLabel) + 4, labelHeight);
			g.setColor(0xFFFFFF);
			g.drawString(leftLabel, 2, Screen.height - 1, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (rightLabel != null) {
			int w = font.stringWidth(rightLabel) + 4;
			g.setColor(0);
			g.fillRect(Screen.width - w, Screen.height - labelHeight, w, labelHeight);
			g.setColor(0xFFFFFF);
			g.drawString(rightLabel, Screen.width - 2, Screen.height - 1, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
}
