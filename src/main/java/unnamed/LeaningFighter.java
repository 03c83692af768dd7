package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A ship that leans with the same five poses as BasicFighter: pose 1 is level, 0 and 2 lean left
 * and right, 3 and 4 are the turns into 0 and 2, played forward into the lean and backward out of
 * it. Its blinking look is sequence idle, its poses the five sequences after it in the order 1,
 * 3, 0, 4, 2. As with the other ships, a skill ends state 5 first and acts only in state 1.
 */
public abstract class LeaningFighter extends Fighter {
	private final int idle;
	private int pose;
	private short[][] poseFrames;
	private short[] idleFrames;
	private short[] endFrames;
	private int frameIndex;

	protected LeaningFighter(int idle) {
		this.idle = idle;
		frameDelay = 10;
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2 || state == 5) {
			SpriteSheet.drawFrame(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public final void startInvincible() {
		state = 5;
		frameIndex = 0;
	}

	public final void startFrames() {
		state = 1;
		frameIndex = 0;
		int x = Fixed.toInt(velocityX);
		pose = x == 0 ? 1 : x < 0 ? 0 : 2;
		halfWidth = SpriteSheet.frameWidth(getCurrentFrame()) / 2;
		halfHeight = SpriteSheet.frameHeight(getCurrentFrame()) / 2;
	}

	public void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	public void update() {
		switch (state) {
			case 1:
				updateMovement();
				stepPose();
				break;
			case 2:
				// After the explosion state 3 drops the frames.
				if (frameIndex < endFrames.length - 1) {
					frameIndex++;
				} else {
					state = 3;
					poseFrames = null;
					idleFrames = null;
					endFrames = null;
				}
				break;
			case 5:
				updateMovement();
				// holdLimit + 1 ticks, then flying on.
				if (frameIndex < holdLimit) {
					frameIndex++;
				} else {
					startFrames();
				}
				break;
		}
	}

	private void stepPose() {
		int x = Fixed.toInt(velocityX);
		int lean = x == 0 ? 1 : x < 0 ? 0 : 2;
		if (pose == lean) {
			frameIndex = (frameIndex + 1) % poseFrames[pose].length;
		} else if (pose == 1) {
			pose = lean == 0 ? 3 : 4;
			frameIndex = 0;
		} else if (pose == 0 || pose == 2) {
			pose = pose == 0 ? 3 : 4;
			frameIndex = poseFrames[pose].length - 1;
		} else if ((pose == 3 ? 0 : 2) == lean) {
			if (frameIndex < poseFrames[pose].length - 1) {
				frameIndex++;
			} else {
				pose = lean;
				frameIndex = 0;
			}
		} else if (frameIndex > 0) {
			frameIndex--;
		} else {
			pose = lean == 1 ? 1 : lean == 0 ? 3 : 4;
			frameIndex = 0;
		}
	}

	public final void resetChildren() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].resetPhase();
			}
		}
	}

	public void loadFrames() {
		poseFrames = new short[5][];
		poseFrames[1] = SpriteSheet.getFrames(idle + 1);
		poseFrames[3] = SpriteSheet.getFrames(idle + 2);
		poseFrames[0] = SpriteSheet.getFrames(idle + 3);
		poseFrames[4] = SpriteSheet.getFrames(idle + 4);
		poseFrames[2] = SpriteSheet.getFrames(idle + 5);
		idleFrames = SpriteSheet.getFrames(idle);
		endFrames = SpriteSheet.getFrames(190);
		frameIndex = 0;
	}

	public final Hitbox[] getHitboxes(int set) {
		if (state == 1 || state == 5) {
			return Entity.hitboxesOf(getCurrentFrame(), set);
		}
		return null;
	}

	public final short getCurrentFrame() {
		switch (state) {
			case 1:
				return poseFrames[pose][frameIndex];
			case 2:
				return endFrames[frameIndex];
			case 5:
				// frameIndex counts up to holdLimit, past the blinking frames.
				return idleFrames[frameIndex % idleFrames.length];
			default:
				return -1;
		}
	}
}
