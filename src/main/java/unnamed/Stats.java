package unnamed;

/**
 * Figures of the level being played, read by the results screen.
 */
public final class Stats {
	public static int score;
	public static int bonusScore;
	public static int coinPickups;
	public static int energyPickups;
	public static int powerUps;
	public static int drops;
	public static int gems;
	public static int shots;

	public static void resetStats() {
		score = 0;
		bonusScore = 0;
		coinPickups = 0;
		energyPickups = 0;
		powerUps = 0;
		drops = 0;
		gems = 0;
		shots = 0;
	}
}
