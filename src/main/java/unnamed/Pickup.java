package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bubble dropped by a destroyed unit: kind 0 energy, 1 coin, 2 power-up, 3 big energy. It
 * flies out and slows down in state 1, then drifts down the screen in state 2 until it leaves the
 * screen or is collected. The pool reuses bubbles without loadFrames, so the frames of every kind
 * are loaded once.
 */
public final class Pickup extends Entity {
	public int kind;
	private short[][] kindFrames;
	private int frameIndex;
	private int timer;
	/**
	 * Ticks of the fly-out.
	 */
	private static final int FLY_TIME = 20;

	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2) {
			SpriteSheet.drawFrame(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public final void update() {
		if (state == 1 || state == 2) {
			posX = Fixed.add(posX, velocityX);
			posY = Fixed.add(posY, velocityY);
			frameIndex = ++frameIndex % kindFrames[kind].length;
			timer++;
		}
		if (state == 1) {
			velocityX = velocityX * 7 / 8;
			velocityY = velocityY * 7 / 8;
			if (timer >= FLY_TIME) {
				state = 2;
				setVelocity(0, Fixed.ONE);
			}
		}
	}

	public final void startFrames() {
		state = 1;
		frameIndex = 0;
		timer = 0;
	}

	/**
	 * A bubble has no end sequence; it is gone at once.
	 */
	public final void startSequence() {
		state = 3;
	}

	public final void collect() {
		state = 3;
	}

	public final void loadFrames() {
		kindFrames = new short[4][];
		for (int i = 0; i < kindFrames.length; i++) {
			kindFrames[i] = SpriteSheet.getFrameSequence(500 + i);
		}
	}

	public final Hitbox[] getHitboxes(int set) {
		return Entity.hitboxesOf(getCurrentFrame(), set);
	}

	public final short getCurrentFrame() {
		return kindFrames[kind][frameIndex % kindFrames[kind].length];
	}
}
