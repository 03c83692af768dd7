package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The phantom ship. It leans with the same five poses as BasicFighter. Its skills: the special,
 * which changes how fast the map scrolls for a while; the laser, beams that follow the ship; and
 * the phantom, a spell out of reach of shots (state 5). Each costs 1, 2 or 3 energy.
 */
public final class PhantomFighter extends Fighter {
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

	private int pose;
	private short[][] poseFrames = new short[5][];
	private short[] idleFrames;
	private short[] endFrames;
	private int frameIndex;

	public PhantomFighter() {
		frameDelay = 10;
	}

	public final void setLaser(Turret laser, int set) {
		this.laser = laser;
		laserSet = set;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2 || state == 5) {
			SpriteSheet.drawFrame(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public final void startInvincible() {
		state = 5;
		frameIndex = 0;
	}

	public final void startFrames() {
		state = 1;
		frameIndex = 0;
		int x = Fixed.toInt(velocityX);
		pose = x == 0 ? 1 : x < 0 ? 0 : 2;
		halfWidth = SpriteSheet.frameWidth(getCurrentFrame()) / 2;
		halfHeight = SpriteSheet.frameHeight(getCurrentFrame()) / 2;
	}

	/**
	 * A special still running ends with the ship.
	 */
	public final void startSequence() {
		state = 2;
		frameIndex = 0;
		if (specialTimer > 0) {
			specialTimer = 0;
			LevelScreen.applyDefaultSpeed();
		}
	}

	public final void update() {
		if (specialTimer > 0 && --specialTimer == 0) {
			LevelScreen.applyDefaultSpeed();
		}
		switch (state) {
			case 1:
				updateMovement();
				stepPose();
				break;
			case 2:
				// After the explosion state 3 drops the frames.
				if (frameIndex < endFrames.length - 1) {
					frameIndex++;
				} else {
					state = 3;
					poseFrames = null;
					idleFrames = null;
					endFrames = null;
				}
				break;
			case 5:
				updateMovement();
				// holdLimit + 1 ticks, then flying on.
				if (frameIndex < holdLimit) {
					frameIndex++;
				} else {
					startFrames();
				}
				break;
		}
	}

	/**
	 * Pose 1 is level, 0 and 2 lean left and right; 3 and 4 are the turns into 0 and 2, played
	 * forward into the lean and backward out of it, as in BasicFighter.
	 */
	private void stepPose() {
		int x = Fixed.toInt(velocityX);
		int lean = x == 0 ? 1 : x < 0 ? 0 : 2;
		if (pose == lean) {
			frameIndex = (frameIndex + 1) % poseFrames[pose].length;
		} else if (pose == 1) {
			pose = lean == 0 ? 3 : 4;
			frameIndex = 0;
		} else if (pose == 0 || pose == 2) {
			pose = pose == 0 ? 3 : 4;
			frameIndex = poseFrames[pose].length - 1;
		} else if ((pose == 3 ? 0 : 2) == lean) {
			if (frameIndex < poseFrames[pose].length - 1) {
				frameIndex++;
			} else {
				pose = lean;
				frameIndex = 0;
			}
		} else if (frameIndex > 0) {
			frameIndex--;
		} else {
			pose = lean == 1 ? 1 : lean == 0 ? 3 : 4;
			frameIndex = 0;
		}
	}

	public final void resetChildren() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].resetPhase();
			}
		}
	}

	public final void loadFrames() {
		poseFrames[1] = SpriteSheet.getFrames(149);
		poseFrames[3] = SpriteSheet.getFrames(150);
		poseFrames[0] = SpriteSheet.getFrames(151);
		poseFrames[4] = SpriteSheet.getFrames(152);
		poseFrames[2] = SpriteSheet.getFrames(153);
		idleFrames = SpriteSheet.getFrames(148);
		endFrames = SpriteSheet.getFrames(190);
		frameIndex = 0;
	}

	public final Hitbox[] getHitboxes(int set) {
		if (state == 1 || state == 5) {
			return Entity.hitboxesOf(getCurrentFrame(), set);
		}
		return null;
	}

	public final short getCurrentFrame() {
		switch (state) {
			case 1:
				return poseFrames[pose][frameIndex];
			case 2:
				return endFrames[frameIndex];
			case 5:
				// frameIndex counts up to holdLimit, past the blinking frames.
				return idleFrames[frameIndex % idleFrames.length];
			default:
				return -1;
		}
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
		Spawner[][] levels = new Spawner[childTemplates.length][];
		for (int i = 0; i < levels.length; i++) {
			levels[i] = new Spawner[childTemplates[i].length];
			for (int j = 0; j < levels[i].length; j++) {
				levels[i][j] = childTemplates[i][j].copy();
				levels[i][j].actor = c;
			}
		}
		c.setChildTemplates(levels);
		if (behaviour != null) {
			c.behaviour = behaviour.copyFor(c);
		}
		c.specialTime = specialTime;
		c.specialDelay = specialDelay;
		c.setLaser(laser, laserSet);
		return c;
	}
}
