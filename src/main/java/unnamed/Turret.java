package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (issue 5).
 */
public class Turret extends Entity {
	public int duration;
	public boolean firing;
	public int shotOffset;
	public void setLength(int length) {}
	public Turret duplicate() { return new Turret(); }
	public void setOffset(int x, int y) {}
	public int checkHit(Entity e, int mode) { return -1; }

	public void paint(Graphics g, int offsetX, int offsetY) {}
	public void update() {}
	public void startFrames() { state = 1; }
	public void startSequence() { state = 2; }
	public void loadFrames() {}
	public Hitbox[] getHitboxes(int set) { return null; }
	public short getCurrentFrame() { return -1; }
}
