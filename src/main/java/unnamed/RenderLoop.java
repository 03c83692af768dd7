package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of a screen loop that runs on its own thread.  Subclasses provide the
 * update, rendering and input hooks.
 */
public abstract class RenderLoop
 implements Runnable {
	//------------------------------------------------
	// instance variables
	public boolean loaded = false;

	//------------------------------------------------
	// user hooks

	public abstract void tick();
	public abstract void render(Graphics g);

	/**
	 * Called as the screen is shown or hidden.
	 */
	public abstract void onShow();
	public abstract void onHide();

	public abstract void onKey(int keyCode);
	public abstract void onPointer(int x, int y);

	//------------------------------------------------
	// control

	public final void markLoaded() {
		loaded = true;
	}

	/**
	 * Each call starts a new thread running run().
	 */
	public final void startLoading() {
		(new Thread(this)).start();
	}
}
