package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: API fixed, bodies to be written (issue 4).
 */
public final class Screen extends Canvas {
	public static final int width = 240;
	public static final int height = 320;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static void switchTo(RenderLoop screen) {}

	protected void paint(Graphics g) {}
}
