package unnamed;

/**
 * SKELETON: API fixed, bodies to be written (issue 4).
 */
public final class LoadingScreen {
	public static void setProgress(int percent) {}
}
