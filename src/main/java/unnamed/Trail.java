package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (issue 6).
 */
public class Trail extends Unit {
	public int phase;
	public Trail(Entity target, int speed, int phase) {}
	public void setTracks(Spawner[] tracks) {}
	public void setDelay(int a, int b) {}
	public void playLoop() {}
	public void restartWith(int phase) {}

	public void paint(Graphics g, int offsetX, int offsetY) {}
	public void update() {}
	public void startFrames() { state = 1; }
	public void startSequence() { state = 2; }
	public void loadFrames() {}
	public Hitbox[] getHitboxes(int set) { return null; }
	public short getCurrentFrame() { return -1; }
}
