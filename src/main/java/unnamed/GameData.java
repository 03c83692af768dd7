package unnamed;

/**
 * SKELETON: API fixed, bodies to be written (issue 4).
 */
public final class GameData {
	public static final String[] shipTypes = { "", "\u795e\u76fe\u6218\u673a", "\u51e4\u51f0\u6218\u673a", "\u5e7b\u5f71\u6218\u673a" };
	public static int selectedShip;
	public static boolean autoFire;
	public static int lives = 3;
	public static int revivalLives = 3;
	public static int speedFactor = Fixed.ONE;
	public static int unlockedLevels = 1;
	public static int[] levelRanks = new int[9];
	public static boolean[][] itemUnlocked = new boolean[4][3];
	public static int[][] itemRatings = new int[4][3];
	public static int statRow0, statRow1, statRow2, statRow3, statRow4;
	public static int rankFrameIndex;

	public static boolean isSoundEnabled() { return false; }
	public static void enableSound() {}
	public static void disableSound() {}
	public static int rankOf(int score) { return 0; }
	public static boolean buySkill(int ship, int skill) { return false; }
	public static boolean buyRevival() { return false; }
	public static void completeLevel(int level) {}
}
