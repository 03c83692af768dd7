package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One segment of a chain. It follows the chain's way, its place in the chain times the gap
 * behind the head; it fires its own patterns and is shot down on its own.
 */
public class Segment extends Unit {
	private SegmentedEnemy chain;
	private int type;
	private int delay;
	private short[] frames;
	private short[] explosion;
	private int frameIndex;

	public Segment(SegmentedEnemy chain, int type) {
		this.chain = chain;
		this.type = type;
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2) {
			SpriteSheet.draw(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public void update() {
		switch (state) {
			case 1:
				setPosition(chain.trailX(delay), chain.trailY(delay));
				// velocity is 0, so this only runs the patterns
				updateMovement();
				frameIndex = ++frameIndex % frames.length;
				break;
			case 2:
				if (frameIndex < explosion.length - 1) {
					frameIndex++;
				} else {
					state = 3;
				}
				break;
		}
	}

	/**
	 * Launched in the same tick as the chain, after it.
	 */
	public void startFrames() {
		state = 1;
		frameIndex = 0;
		for (int i = 0; i < chain.segments.length; i++) {
			if (chain.segments[i] == this) {
				delay = (i + 1) * SegmentedEnemy.GAP;
			}
		}
		setPosition(chain.trailX(delay), chain.trailY(delay));
	}

	public void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	public void loadFrames() {
		frames = SpriteSheet.getFrames(498 + type % 2);
		explosion = SpriteSheet.getFrames(190);
	}

	public Hitbox[] getHitboxes(int set) {
		return state == 1 ? Entity.hitboxesOf(frames[frameIndex], set) : null;
	}

	public short getCurrentFrame() {
		switch (state) {
			case 1:
				return frames[frameIndex];
			case 2:
				return explosion[frameIndex];
			default:
				return -1;
		}
	}
}
