package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (issue 7).
 */
public class Shot extends Unit {
	public Shot(Entity owner, int a, int phase, int b, int c, int d, int e, int f, int g) {}
	public void setOrigin(int a, int b) {}

	public void paint(Graphics g, int offsetX, int offsetY) {}
	public void update() {}
	public void startFrames() { state = 1; }
	public void startSequence() { state = 2; }
	public void loadFrames() {}
	public Hitbox[] getHitboxes(int set) { return null; }
	public short getCurrentFrame() { return -1; }
}
