package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (issue 7).
 */
public class ShieldFighter extends Fighter {
	{ typeId = 8; }
	public int shieldTime;
	public Unit[] guards;
	public void setShieldPatterns(Spawner[] patterns, int param) {}

	public void paint(Graphics g, int offsetX, int offsetY) {}
	public void update() {}
	public void startFrames() { state = 1; }
	public void startSequence() { state = 2; }
	public void loadFrames() {}
	public Hitbox[] getHitboxes(int set) { return null; }
	public short getCurrentFrame() { return -1; }

	public void startInvincible() { state = 5; }
	public void resetChildren() {}
	public void useFirstSkill() {}
	public void useSecondSkill() {}
	public void useThirdSkill() {}
	public Entity copy() { return null; }
}
