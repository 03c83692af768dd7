package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (issue 8).
 */
public class Enemy {
	public static final int[] FRAME_IDS = { 0 };
	public int finished;
	public void start(int frame, int x, int y, int speed) {}
	public void update() {}
	public void paint(Graphics g, int x, int y) {}
	public void paintShadow(Graphics g, int x, int y) {}
}
