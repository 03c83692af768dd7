package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy type that loops one frame sequence while it flies and plays the explosion once before
 * it is gone; the types differ only in their sequence.
 */
public abstract class LoopingUnit extends Unit {
	private final int sequence;
	private short[] frames;
	private short[] explosion;
	private int frameIndex;

	protected LoopingUnit(int typeId, int sequence) {
		this.typeId = typeId;
		this.sequence = sequence;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2) {
			SpriteSheet.draw(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public final void startFrames() {
		state = 1;
		frameIndex = 0;
	}

	public final void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	public final void update() {
		switch (state) {
			case 1:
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

	public final void loadFrames() {
		frames = SpriteSheet.getFrames(sequence);
		explosion = SpriteSheet.getFrames(190);
	}

	public final Hitbox[] getHitboxes(int set) {
		return state == 1 ? Entity.hitboxesOf(frames[frameIndex], set) : null;
	}

	public final short getCurrentFrame() {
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
