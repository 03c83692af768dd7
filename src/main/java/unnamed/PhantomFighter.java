package unnamed;

/**
 * The phantom ship. Its skills: the special, which changes how fast the map scrolls for a while;
 * the laser, beams that follow the ship; and the phantom, a spell out of reach of shots (state
 * 5). Each costs 1, 2 or 3 energy.
 */
public final class PhantomFighter extends LeaningFighter {
	{ typeId = 1; }

	/**
	 * The map's scroll factor while the special runs, fixed point.
	 */
	public static int specialSpeed;
	/**
	 * The scroll factor the special returns to; LevelScreen.applyDefaultSpeed puts it in
	 * GameData.speedFactor.
	 */
	public static int defaultSpeedFactor = Fixed.ONE;
	/**
	 * Ticks the special lasts.
	 */
	public int specialTime;
	/**
	 * Ticks the ship stays a phantom.
	 */
	public int specialDelay;

	private Turret laser;
	/**
	 * The point set of the ship's frame whose points the beams start from, as a pattern's pose.
	 */
	private int laserSet;
	private int specialTimer;

	public PhantomFighter() {
		super(148);
	}

	public final void setLaser(Turret laser, int set) {
		this.laser = laser;
		laserSet = set;
	}

	/**
	 * A special still running ends with the ship.
	 */
	public final void startSequence() {
		super.startSequence();
		if (specialTimer > 0) {
			specialTimer = 0;
			LevelScreen.applyDefaultSpeed();
		}
	}

	public final void update() {
		if (specialTimer > 0 && --specialTimer == 0) {
			LevelScreen.applyDefaultSpeed();
		}
		super.update();
	}

	/**
	 * The special: for specialTime ticks the map scrolls at specialSpeed times its speed. As with
	 * the other ships, a skill ends state 5 first and acts only in state 1.
	 */
	public final void useFirstSkill() {
		if (state == 5) {
			startFrames();
		}
		if (state == 1) {
			energy--;
			specialTimer = specialTime;
			GameData.speedFactor = specialSpeed;
		}
	}

	/**
	 * The laser: a beam from each point of the ship's point set laserSet. The beams follow the
	 * ship for the laser's duration and hit enemies (the player's shot list).
	 */
	public final void useSecondSkill() {
		if (state == 5) {
			startFrames();
		}
		if (state == 1) {
			energy -= 2;
			Hitbox[] points = getHitboxes(laserSet);
			for (int i = 0; points != null && i < points.length; i++) {
				Turret beam = laser.duplicate();
				beam.target = this;
				beam.setOffset(points[i].x, points[i].y);
				beam.startFrames();
				GameWorld.addPlayerShot(beam);
			}
		}
	}

	/**
	 * The phantom: for specialDelay ticks the ship is in state 5, where shots pass through it.
	 */
	public final void useThirdSkill() {
		if (state == 5) {
			startFrames();
		}
		if (state == 1) {
			energy -= 3;
			holdLimit = specialDelay;
			startInvincible();
		}
	}

	/**
	 * The copy gets fresh patterns pointed at itself and shares the laser template.
	 */
	public final Entity copy() {
		PhantomFighter c = new PhantomFighter();
		copyPatternsTo(c);
		c.specialTime = specialTime;
		c.specialDelay = specialDelay;
		c.setLaser(laser, laserSet);
		return c;
	}
}
