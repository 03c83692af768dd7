package spacewar;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameData;
import unnamed.Screen;
import unnamed.ScreenSwitch;

/**
 * Starts the game: reads the saved settings and shows the Screen, which loads and opens the main
 * menu.
 */
public final class SpaceWarMidlet extends MIDlet {
	private static SpaceWarMidlet instance;
	private Screen screen;

	/**
	 * Saves, stops the game loop and ends the MIDlet.
	 */
	public static void exit() {
		SpaceWarMidlet midlet = instance;
		if (midlet != null) {
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

	protected void startApp() {
		if (screen == null) {
			instance = this;
			GameData.load();
			screen = new Screen();
			Screen.switchTo(new ScreenSwitch(0));
			screen.start();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (screen != null) {
			screen.stop();
			screen = null;
			GameData.save();
		}
		if (instance == this) {
			instance = null;
		}
	}
}
