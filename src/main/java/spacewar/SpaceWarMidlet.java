package spacewar;

import javax.microedition.midlet.MIDlet;

/**
 * SKELETON: API fixed, bodies to be written (issue 4).
 */
public final class SpaceWarMidlet extends MIDlet {
	public static void exit() {}

	protected void startApp() {}
	protected void pauseApp() {}
	protected void destroyApp(boolean unconditional) {}
}
