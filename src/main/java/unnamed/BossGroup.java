package unnamed;

/**
 * A ground boss made of waves of towers. A wave counts once the map has scrolled to its trigger
 * (a fixed-point map y, compared with LevelScreen.scrollY), and it is beaten when none of its
 * towers is waiting or alive; towers of row 5 are the boss's hull and do not count. The group is
 * defeated when every wave counts and is beaten; GameWorld then ends all towers together.
 */
public class BossGroup {
	private int[] triggers;
	private Tower[][] waves;

	public BossGroup(int[] triggers, Tower[][] waves) {
		this.triggers = triggers;
		this.waves = waves;
	}

	public boolean isDefeated() {
		for (int i = 0; i < waves.length; i++) {
			if (LevelScreen.scrollY > triggers[i]) {
				return false;
			}
			for (int j = 0; j < waves[i].length; j++) {
				Tower tower = waves[i][j];
				if (tower.animIndex != 5 && (tower.state == 0 || tower.state == 1)) {
					return false;
				}
			}
		}
		return true;
	}
}
