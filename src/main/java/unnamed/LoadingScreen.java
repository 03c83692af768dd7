package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What Screen shows while the next screen loads: a bar of the progress the loader reports.
 */
public final class LoadingScreen {
	private static final String label = "\u52a0\u8f7d\u4e2d";
	static int progress;

	public static void setProgress(int percent) {
		progress = percent < 0 ? 0 : percent > 100 ? 100 : percent;
	}

	/**
	 * frame animates the dots after the label.
	 */
	static void paint(Graphics g, int frame) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		int barX = (Screen.width - 160) / 2;
		int barY = Screen.height / 2;
		g.setColor(0xFFFFFF);
		g.setFont(Screen.font);
		g.drawString(label + "...".substring(0, frame / 5 % 4), barX, barY - 4, Graphics.LEFT | Graphics.BOTTOM);
		g.drawRect(barX, barY, 160, 8);
		g.setColor(0x00C000);
		g.fillRect(barX + 2, barY + 2, 157 * progress / 100, 5);
	}
}
