package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The head of a chain: an unseen leader that moves by its velocity and behaviour and keeps the
 * way it went, so that each segment follows GAP ticks behind the one before. It has no stats and
 * cannot be hit; it ends when all its segments have ended.
 */
public class SegmentedEnemy extends Unit {
	/**
	 * Ticks between one segment and the next.
	 */
	static final int GAP = 6;
	public Segment[] segments;
	// the last positions, a ring with head at the newest
	private int[] trailX, trailY;
	private int head;

	public void paint(Graphics g, int offsetX, int offsetY) {
	}

	public void update() {
		if (state != 1) {
			return;
		}
		updateMovement();
		head = (head + 1) % trailX.length;
		trailX[head] = posX;
		trailY[head] = posY;
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].state != 3) {
				return;
			}
		}
		state = 3;
	}

	/**
	 * Where the chain was the given number of ticks ago, up to the length of the chain.
	 */
	final int trailX(int ticks) {
		return trailX[(head - ticks + trailX.length) % trailX.length];
	}

	final int trailY(int ticks) {
		return trailY[(head - ticks + trailY.length) % trailY.length];
	}

	/**
	 * The whole way back starts where the chain starts.
	 */
	public void startFrames() {
		state = 1;
		trailX = new int[segments.length * GAP + 1];
		trailY = new int[trailX.length];
		for (int i = 0; i < trailX.length; i++) {
			trailX[i] = posX;
			trailY[i] = posY;
		}
	}

	public void startSequence() {
	}

	public void loadFrames() {
	}

	public Hitbox[] getHitboxes(int set) {
		return null;
	}

	public short getCurrentFrame() {
		return -1;
	}

	/**
	 * It stays while its segments are out, wherever it is.
	 */
	public void afterUpdate() {
	}
}
