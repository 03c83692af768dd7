package unnamed;

/**
 * The player's ship. Its fire patterns come from one list per power level; they shoot on their
 * own timers while auto fire is on, and one volley per fire() while it is off.
 */
public abstract class Fighter extends Unit {

	public static int baseSpeed = Fixed.fromInt(6);
	private static final int MAX_HEALTH = 100;
	private static final int MAX_ENERGY = 2400;

	/**
	 * 0..3, the index into childTemplates.
	 */
	public int powerLevel;
	public int energy;
	public Spawner[][] childTemplates;
	private boolean autoFire = true;
	private int boostTimer;

	/**
	 * A new ship is invincible for its first 40 ticks.
	 */
	public Fighter() {
		holdLimit = 40;
	}

	public abstract void startInvincible();

	/**
	 * Re-arms the patterns for one manual volley.
	 */
	public abstract void resetChildren();

	public abstract void useFirstSkill();

	public abstract void useSecondSkill();

	public abstract void useThirdSkill();

	/**
	 * The ship's patterns shoot from the player's pools.
	 */
	public final void setChildTemplates(Spawner[][] levels) {
		childTemplates = levels;
		for (int i = 0; i < levels.length; i++) {
			for (int j = 0; j < levels[i].length; j++) {
				levels[i][j].actor = this;
				levels[i][j].markPlayerSide();
			}
		}
	}

	/**
	 * Gives a copy fresh patterns of every power level, pointed at it by setChildTemplates, and
	 * this ship's behaviour.
	 */
	protected final void copyPatternsTo(Fighter c) {
		Spawner[][] levels = new Spawner[childTemplates.length][];
		for (int i = 0; i < levels.length; i++) {
			levels[i] = new Spawner[childTemplates[i].length];
			for (int j = 0; j < levels[i].length; j++) {
				levels[i][j] = childTemplates[i][j].copy();
			}
		}
		c.setChildTemplates(levels);
		if (behaviour != null) {
			c.behaviour = behaviour.copyFor(c);
		}
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * Loads the frames and starts with full energy, at rest, with the patterns of the current
	 * power level.
	 */
	public final void reset() {
		loadFrames();
		energy = MAX_ENERGY;
		boostTimer = 0;
		setVelocity(0, 0);
		children = null;
		choosePatterns();
	}

	public final void restoreHealth() {
		health = MAX_HEALTH;
	}

	public final void addEnergy(int amount) {
		energy = Math.min(MAX_ENERGY, energy + amount);
	}

	public final void powerUp() {
		if (powerLevel < 3) {
			powerLevel++;
		}
	}

	public final int healthRatio() {
		return Fixed.div(Fixed.fromInt(Math.max(health, 0)), Fixed.fromInt(MAX_HEALTH));
	}

	public final int energyRatio() {
		return Fixed.div(Fixed.fromInt(Math.max(energy, 0)), Fixed.fromInt(MAX_ENERGY));
	}

	public final void moveUp() {
		steer(0, -1);
	}

	public final void moveDown() {
		steer(0, 1);
	}

	public final void moveLeft() {
		steer(-1, 0);
	}

	public final void moveRight() {
		steer(1, 0);
	}

	public final void moveUpLeft() {
		steer(-1, -1);
	}

	public final void moveUpRight() {
		steer(1, -1);
	}

	public final void moveDownLeft() {
		steer(-1, 1);
	}

	public final void moveDownRight() {
		steer(1, 1);
	}

	private void steer(int dx, int dy) {
		setVelocity(dx * speed, dy * speed);
	}

	public final void enableAutoFire() {
		autoFire = true;
		applyFireMode();
	}

	public final void disableAutoFire() {
		autoFire = false;
		applyFireMode();
	}

	/**
	 * One volley while auto fire is off.
	 */
	public final void fire() {
		if (!autoFire) {
			resetChildren();
		}
	}

	/**
	 * For the given number of ticks the patterns step twice a tick.
	 */
	public final void boostFire(int ticks) {
		boostTimer = ticks;
	}

	/**
	 * Keeps the ship inside the screen once it is in, follows the power level and runs the
	 * boost.
	 */
	public void afterUpdate() {
		int x = Fixed.toInt(posX);
		int y = Fixed.toInt(posY);
		if (x < halfWidth && velocityX < 0 || x > Screen.width - halfWidth && velocityX > 0) {
			posX = Fixed.fromInt(x < halfWidth ? halfWidth : Screen.width - halfWidth);
		}
		if (y < halfHeight && velocityY < 0 || y > Screen.height - halfHeight && velocityY > 0) {
			posY = Fixed.fromInt(y < halfHeight ? halfHeight : Screen.height - halfHeight);
		}
		choosePatterns();
		if (boostTimer > 0) {
			boostTimer--;
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					children[i].update();
				}
			}
		}
	}

	private void choosePatterns() {
		if (childTemplates == null || childTemplates.length == 0) {
			return;
		}
		Spawner[] level = childTemplates[Math.min(powerLevel, childTemplates.length - 1)];
		if (children != level) {
			children = level;
			applyFireMode();
		}
	}

	private void applyFireMode() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (autoFire) {
					children[i].start();
				} else {
					children[i].stop();
				}
			}
		}
	}
}
