package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A cloud drifting down over levels 0 and 1 like an Explosion, with its shadow on the ground
 * below; the shadow, lower down, has left the screen before the cloud is finished.
 */
public class Enemy extends Explosion {
	/** the cloud sequences (pack cloud); SHADOW_IDS holds the shadow of each */
	public static final int[] FRAME_IDS = { 408, 409, 410 };
	private static final int[] SHADOW_IDS = { 411, 412, 413 };
	/** the shadow falls this far right of and below the cloud */
	private static final int SHADOW_X = 24;
	private static final int SHADOW_Y = 40;

	private short[] shadows;

	public void start(int kind, int x, int y, int speed) {
		drift(FRAME_IDS[kind], x, y, speed);
		shadows = SpriteSheet.getFrames(SHADOW_IDS[kind]);
	}

	public void paintShadow(Graphics g, int x, int y) {
		if (finished == 0) {
			SpriteSheet.drawFrame(g, shadows[frameIndex % shadows.length], Fixed.toInt(posX) + SHADOW_X + x,
					Fixed.toInt(posY) + SHADOW_Y + y);
		}
	}
}
