package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

import spacewar.SpaceWarMidlet;

/**
 * Runs the game in MicroEmulator without a window, for tests.
 *
 * boot() once per JVM calls org.microemu.app.Headless.main with the large (240x320) device: that
 * sets up DeviceFactory's device (fonts, images, Canvas), a record store kept in memory, and
 * MIDletBridge (surefire sets java.awt.headless=true). start() then creates SpaceWarMidlet the
 * way MicroEmulator's Common.startMidlet does (a fresh MIDletContext on the creating thread, the
 * MIDlet made current) and calls startApp through its MIDletAccess, so its Screen runs its own
 * game loop thread. key() and tap() go through the Display's event queue to Screen.keyPressed
 * and pointerPressed; await() polls until the loop has got there. stop() ends the MIDlet.
 */
public final class Emulator {
	private static boolean booted;
	public final SpaceWarMidlet midlet;

	private Emulator(SpaceWarMidlet midlet) {
		this.midlet = midlet;
	}

	public static synchronized void boot() {
		if (!booted) {
			Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml" });
			booted = true;
		}
	}

	/**
	 * Starts the MIDlet; with fresh true the saved record store is deleted first.
	 */
	public static Emulator start(boolean fresh) throws Exception {
		boot();
		if (fresh) {
			try {
				RecordStore.deleteRecordStore("spacewar");
			} catch (Exception none) {
				// nothing saved yet
			}
		}
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		try {
			SpaceWarMidlet midlet = new SpaceWarMidlet();
			MIDletBridge.setCurrentMIDlet(midlet);
			MIDletBridge.getMIDletAccess(midlet).startApp();
			return new Emulator(midlet);
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
	}

	public void stop() {
		SpaceWarMidlet.exit();
	}

	public Screen screen() {
		return (Screen) Display.getDisplay(midlet).getCurrent();
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public void key(int code) {
		display().keyPressed(code);
	}

	public void tap(int x, int y) {
		display().pointerPressed(x, y);
	}

	/**
	 * The pixels of the Screen's next paint.
	 */
	public int[] paint() {
		Image image = Image.createImage(Screen.width, Screen.height);
		Graphics g = image.getGraphics();
		screen().paint(g);
		int[] rgb = new int[Screen.width * Screen.height];
		image.getRGB(rgb, 0, Screen.width, 0, 0, Screen.width, Screen.height);
		return rgb;
	}

	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
