package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An explosion drifting down over levels 4 and 7. start places it with one of the FRAME_IDS
 * sequences; each tick it moves down by its speed (fixed point) and loops its frames, and once it
 * is below the screen it is finished, for LevelScreen to start it again above the screen.
 */
public class Explosion {
	/** the sequences, one in each of the packs map5-1 and map5-2 */
	public static final int[] FRAME_IDS = { 414, 415 };

	/** 1 once it has left the screen at the bottom */
	public int finished;
	protected int posX, posY;
	private int speed;
	private short[] frames;
	protected int frameIndex;

	public void start(int kind, int x, int y, int speed) {
		drift(FRAME_IDS[kind], x, y, speed);
	}

	/**
	 * Starts the sequence at (x, y), drifting down at speed.
	 */
	protected final void drift(int sequence, int x, int y, int speed) {
		frames = SpriteSheet.getFrames(sequence);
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
		// the frames have their origin at the centre
		if (Fixed.toInt(posY) - SpriteSheet.frameHeight(frames[frameIndex]) / 2 > Screen.height) {
			finished = 1;
		}
	}

	public void paint(Graphics g, int x, int y) {
		if (finished == 0) {
			SpriteSheet.drawFrame(g, frames[frameIndex], Fixed.toInt(posX) + x, Fixed.toInt(posY) + y);
		}
	}
}
