package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (issue 6).
 */
public class BossGroup {
	public BossGroup(int[] triggers, Tower[][] waves) {}
	public boolean isDefeated() { return false; }
}
