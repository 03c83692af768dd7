package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Settings, progress and the figures of the last level. Settings and progress are kept in the
 * record store "spacewar" (save) and read back at the next start (load).
 */
public final class GameData {
	/** order: basic fighter, shield, phoenix, phantom; the world picks the ship class by name */
	public static final String[] shipTypes = { "\u730e\u9e70\u6218\u673a", "\u795e\u76fe\u6218\u673a", "\u51e4\u51f0\u6218\u673a", "\u5e7b\u5f71\u6218\u673a" };
	public static int selectedShip;
	public static boolean autoFire;
	public static int lives = 3;
	public static int revivalLives = 3;
	public static int speedFactor = Fixed.ONE;
	public static int unlockedLevels = 1;
	/** best rank of each level (a frame of sequence 286, 0 the best), -1 while it has none */
	public static int[] levelRanks = { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/** [ship][skill]: bought skills; all locked at first */
	public static boolean[][] itemUnlocked = new boolean[4][3];
	/** [ship][rating] a frame of sequence 327 (0..4) for each of the three ratings */
	public static int[][] itemRatings = { { 2, 2, 2 }, { 2, 1, 4 }, { 4, 2, 2 }, { 3, 4, 1 } };
	/** last level: score, coins, energy, kill rate in %, total */
	public static int statRow0, statRow1, statRow2, statRow3, statRow4;
	/** rank of the last level */
	public static int rankFrameIndex;

	private static final String STORE = "spacewar";
	static boolean sound = true;
	/** the total the last level could have given, which rankOf measures against */
	private static int fullTotal;

	public static boolean isSoundEnabled() {
		return sound;
	}

	public static void enableSound() {
		sound = true;
		save();
	}

	public static void disableSound() {
		sound = false;
		save();
	}

	/**
	 * Rank of a last-level total, from its share of what the level could give: 90 % or more is
	 * rank 0 (the best), 70 % rank 1, 50 % rank 2, less rank 3.
	 */
	public static int rankOf(int score) {
		int percent = fullTotal <= 0 ? 100 : (int) ((long) score * 100 / fullTotal);
		if (percent >= 90) {
			return 0;
		}
		if (percent >= 70) {
			return 1;
		}
		return percent >= 50 ? 2 : 3;
	}

	public static boolean buySkill(int ship, int skill) {
		if (!Billing.pay("skill" + ship + skill)) {
			return false;
		}
		itemUnlocked[ship][skill] = true;
		save();
		return true;
	}

	/**
	 * A paid revival gives revivalLives lives.
	 */
	public static boolean buyRevival() {
		if (!Billing.pay("revival")) {
			return false;
		}
		lives = revivalLives;
		save();
		return true;
	}

	/**
	 * Takes the figures of the level just finished from Stats, keeps its best rank and unlocks
	 * the next level.
	 */
	public static void completeLevel(int level) {
		statRow0 = Stats.score;
		statRow1 = Math.min(Stats.coinPickups, 300);
		statRow2 = Math.min(Stats.energyPickups, 300);
		statRow3 = Stats.possibleScore <= 0 ? 100 : Math.min(Stats.score * 100 / Stats.possibleScore, 100);
		statRow4 = Stats.score + 10 * (Stats.coinPickups + Stats.energyPickups);
		// coins and energy bubbles that appeared
		fullTotal = Stats.possibleScore + 10 * (Stats.coinDrops + Stats.energyDrops);
		rankFrameIndex = rankOf(statRow4);
		if (levelRanks[level] < 0 || rankFrameIndex < levelRanks[level]) {
			levelRanks[level] = rankFrameIndex;
		}
		if (unlockedLevels < level + 2) {
			unlockedLevels = Math.min(level + 2, levelRanks.length);
		}
		save();
	}

	/**
	 * Reads the settings and progress saved last; keeps the current values if there are none.
	 */
	public static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try {
				if (store.getNumRecords() > 0) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
					sound = in.readBoolean();
					autoFire = in.readBoolean();
					lives = in.readInt();
					unlockedLevels = in.readInt();
					selectedShip = in.readInt();
					for (int i = 0; i < levelRanks.length; i++) {
						levelRanks[i] = in.readByte();
					}
					for (int i = 0; i < itemUnlocked.length; i++) {
						for (int j = 0; j < itemUnlocked[i].length; j++) {
							itemUnlocked[i][j] = in.readBoolean();
						}
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(sound);
			out.writeBoolean(autoFire);
			out.writeInt(lives);
			out.writeInt(unlockedLevels);
			out.writeInt(selectedShip);
			for (int i = 0; i < levelRanks.length; i++) {
				out.writeByte(levelRanks[i]);
			}
			for (int i = 0; i < itemUnlocked.length; i++) {
				for (int j = 0; j < itemUnlocked[i].length; j++) {
					out.writeBoolean(itemUnlocked[i][j]);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
