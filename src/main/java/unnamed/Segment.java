package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (issue 6).
 */
public class Segment extends Unit {
	public Segment(SegmentedEnemy chain, int type) {}

	public void paint(Graphics g, int offsetX, int offsetY) {}
	public void update() {}
	public void startFrames() { state = 1; }
	public void startSequence() { state = 2; }
	public void loadFrames() {}
	public Hitbox[] getHitboxes(int set) { return null; }
	public short getCurrentFrame() { return -1; }
}
