package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: API fixed, bodies to be written (issue 4).
 */
public final class Dialog {
	public Dialog(String text, String leftLabel, String rightLabel) {}

	public void paint(Graphics g) {}
}
