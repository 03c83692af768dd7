package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen Canvas that runs the screens. Its thread drives the current RenderLoop at a
 * steady frame rate: it hands over key and pointer events queued by the system, then calls tick,
 * then has render paint. A screen asked for by switchTo is taken over at the start of a frame;
 * its background load (run) starts then, and the loading bar shows until it calls markLoaded().
 */
public final class Screen extends Canvas implements Runnable {
	public static final int width = 240;
	public static final int height = 320;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** milliseconds per frame */
	private static final int FRAME_TIME = 50;
	/** held while a screen ticks, paints, takes an event or is switched */
	private static final Object lock = new Object();
	/** the screen shown, and the one switchTo asked for */
	static RenderLoop current;
	private static RenderLoop next;

	/** key codes ({code}) and pointer presses ({x, y}) waiting for the next frame */
	private final Vector events = new Vector();
	private Thread thread;
	private boolean hidden;
	private int frames;

	public Screen() {
		setFullScreenMode(true);
	}

	/**
	 * The screen takes over at the start of the next frame.
	 */
	public static void switchTo(RenderLoop screen) {
		synchronized (lock) {
			next = screen;
		}
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * The loop ends after the frame it is in, and no screen is current any more.
	 */
	public void stop() {
		thread = null;
		synchronized (lock) {
			current = null;
			next = null;
		}
	}

	public void run() {
		Thread self = Thread.currentThread();
		while (thread == self) {
			long begin = System.currentTimeMillis();
			synchronized (lock) {
				if (next != null) {
					begin(next);
				}
				RenderLoop screen = current;
				if (screen != null && screen.loaded && !hidden) {
					// a switch or an exit asked for by an event ends the frame's work
					while (events.size() > 0 && next == null && current == screen) {
						int[] e = (int[]) events.elementAt(0);
						events.removeElementAt(0);
						if (e.length == 1) {
							screen.onKey(e[0]);
						} else {
							screen.onPointer(e[0], e[1]);
						}
					}
					if (next == null && current == screen) {
						screen.tick();
					}
				} else {
					events.removeAllElements();
				}
				frames++;
			}
			if (thread != self) {
				return;
			}
			repaint();
			serviceRepaints();
			long rest = FRAME_TIME - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Drops what the old screen loaded and starts the new one's load.
	 */
	private static void begin(RenderLoop screen) {
		RenderLoop old = current;
		current = screen;
		next = null;
		if (old instanceof LevelScreen) {
			((LevelScreen) old).releaseResources();
		} else if (old != null) {
			SpriteSheet.releaseImages();
		}
		LoadingScreen.setProgress(0);
		screen.startLoading();
	}

	protected void paint(Graphics g) {
		synchronized (lock) {
			RenderLoop screen = current;
			if (screen != null && screen.loaded) {
				screen.render(g);
			} else {
				LoadingScreen.paint(g, frames);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		events.addElement(new int[] { keyCode });
	}

	protected void pointerPressed(int x, int y) {
		events.addElement(new int[] { x, y });
	}

	protected void hideNotify() {
		synchronized (lock) {
			hidden = true;
			if (current != null && current.loaded) {
				current.onHide();
			}
		}
	}

	protected void showNotify() {
		synchronized (lock) {
			hidden = false;
			if (current != null && current.loaded) {
				current.onShow();
			}
		}
	}
}
