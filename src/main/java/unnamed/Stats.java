package unnamed;

/**
 * Figures of the level being played, read by the results screen.
 */
public final class Stats {
	public static int score;
	public static int possibleScore;
	public static int coinPickups;
	public static int energyPickups;
	public static int powerUps;
	public static int energyDrops;
	public static int powerUpDrops;
	public static int coinDrops;

	public static void resetStats() {
		score = 0;
		possibleScore = 0;
		coinPickups = 0;
		energyPickups = 0;
		powerUps = 0;
		energyDrops = 0;
		powerUpDrops = 0;
		coinDrops = 0;
	}
}
