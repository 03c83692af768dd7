package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: API fixed, bodies to be written (issue 4).
 */
public final class ScreenSwitch extends RenderLoop {
	public ScreenSwitch(int mode) {}

	public void tick() {}
	public void render(Graphics g) {}
	public void onShow() {}
	public void onHide() {}
	public void onKey(int keyCode) {}
	public void onPointer(int x, int y) {}
	public void run() {}
}
