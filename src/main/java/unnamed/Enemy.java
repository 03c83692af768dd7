package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A cloud drifting down over levels 0 and 1, with its shadow on the ground below. start places it
 * with one of the FRAME_IDS sequences; each tick it moves down by its speed (fixed point) and
 * loops its frames, and once it is below the screen it is finished, for LevelScreen to start it
 * again above the screen.
 */
public class Enemy {
	/** the cloud sequences (pack cloud); SHADOW_IDS holds the shadow of each */
	public static final int[] FRAME_IDS = { 408, 409, 410 };
	private static final int[] SHADOW_IDS = { 411, 412, 413 };
	/** the shadow falls this far right of and below the cloud */
	private static final int SHADOW_X = 24;
	private static final int SHADOW_Y = 40;

	/** 1 once it has left the screen at the bottom */
	public int finished;
	private int posX, posY;
	private int speed;
	private short[] frames;
	private short[] shadows;
	private int frameIndex;

	public void start(int frame, int x, int y, int speed) {
		frames = SpriteSheet.getFrames(FRAME_IDS[frame]);
		shadows = SpriteSheet.getFrames(SHADOW_IDS[frame]);
		posX = x;
		posY = y;
		this.speed = speed;
		frameIndex = 0;
		finished = 0;
	}

	public void update() {
		if (finished == 1) {
			return;
		}
		posY = Fixed.add(posY, speed);
		frameIndex = ++frameIndex % frames.length;
		// the frames have their origin at the centre; the shadow, lower down, has gone before
		if (Fixed.toInt(posY) - SpriteSheet.frameHeight(frames[frameIndex]) / 2 > Screen.height) {
			finished = 1;
		}
	}

	public void paint(Graphics g, int x, int y) {
		if (finished == 0) {
			SpriteSheet.drawFrame(g, frames[frameIndex], Fixed.toInt(posX) + x, Fixed.toInt(posY) + y);
		}
	}

	public void paintShadow(Graphics g, int x, int y) {
		if (finished == 0) {
			SpriteSheet.drawFrame(g, shadows[frameIndex % shadows.length], Fixed.toInt(posX) + SHADOW_X + x,
					Fixed.toInt(posY) + SHADOW_Y + y);
		}
	}
}
