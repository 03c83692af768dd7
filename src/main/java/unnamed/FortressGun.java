package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (issue 6).
 */
public class FortressGun extends Unit {
	public static int anchorSet;
	public void configure(Fortress f, int type, int mode, int anchor, int stat) {}
	public void setPayload(Unit payload, int param) {}
	public void attach() {}

	public void paint(Graphics g, int offsetX, int offsetY) {}
	public void update() {}
	public void startFrames() { state = 1; }
	public void startSequence() { state = 2; }
	public void loadFrames() {}
	public Hitbox[] getHitboxes(int set) { return null; }
	public short getCurrentFrame() { return -1; }
}
