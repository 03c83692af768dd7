package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (issue 6).
 */
public class BossPart extends GroundEnemy {
	public BossPart(MultiPartBoss boss, int type) {}
	public void start() {}
	public boolean isDone() { return true; }
	public void finish() {}
}
