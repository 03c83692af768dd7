package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shield ship. It leans with the same five poses as BasicFighter. Its skills: the shield,
 * which takes every hit for a while; the guards, copies of its guard units that hold at the
 * ship's guard points; and the shield's patterns, which fire for a while. Each costs 1, 2 or 3
 * energy.
 */
public final class ShieldFighter extends Fighter {
	{ typeId = 8; }

	/**
	 * The point set of the ship's frame that the guards hold at, guard i at point i.
	 */
	private static final int GUARD_SET = 20;

	/**
	 * Ticks the shield stays up.
	 */
	public int shieldTime;
	/**
	 * The guard templates.
	 */
	public Unit[] guards;
	/**
	 * The guards in play, one slot per template.
	 */
	private Unit[] guarding;
	private Spawner[] shieldPatterns;
	/**
	 * Ticks the shield's patterns fire for.
	 */
	private int patternTime;
	private int shieldTimer;
	private int patternTimer;

	private int pose;
	private short[][] poseFrames = new short[5][];
	private short[] idleFrames;
	private short[] endFrames;
	private short[] shieldFrames;
	private int frameIndex;
	private int shieldFrame;

	public ShieldFighter() {
		frameDelay = 10;
	}

	/**
	 * The patterns shoot from the player's pools, as the ship's own do.
	 */
	public final void setShieldPatterns(Spawner[] patterns, int time) {
		shieldPatterns = patterns;
		patternTime = time;
		for (int i = 0; i < patterns.length; i++) {
			patterns[i].actor = this;
			patterns[i].markRecycled();
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2 || state == 5) {
			int x = Fixed.toInt(posX) + offsetX;
			int y = Fixed.toInt(posY) + offsetY;
			SpriteSheet.drawFrame(g, getCurrentFrame(), x, y);
			if (shieldTimer > 0 && state != 2) {
				SpriteSheet.drawFrame(g, shieldFrames[shieldFrame], x, y);
			}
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
	 * While the shield is up, whatever would end the ship ends on the shield.
	 */
	public final void startSequence() {
		if (shieldTimer > 0) {
			return;
		}
		state = 2;
		frameIndex = 0;
	}

	/**
	 * While the shield is up it takes the damage.
	 */
	public final void takeDamage(int amount) {
		if (shieldTimer == 0) {
			super.takeDamage(amount);
		}
	}

	public final void update() {
		if (shieldTimer > 0) {
			shieldTimer--;
			shieldFrame = (shieldFrame + 1) % shieldFrames.length;
		}
		switch (state) {
			case 1:
				updateMovement();
				stepPose();
				stepPatterns();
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
					shieldFrames = null;
				}
				break;
			case 5:
				updateMovement();
				stepPatterns();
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
	 * The shield's patterns count on only while their time runs.
	 */
	private void stepPatterns() {
		if (patternTimer > 0) {
			patternTimer--;
			for (int i = 0; i < shieldPatterns.length; i++) {
				shieldPatterns[i].update();
			}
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

	/**
	 * A pattern that is due fires the ship's patterns and the shield's; only the due ones shoot.
	 */
	public final void runChildren() {
		super.runChildren();
		for (int i = 0; shieldPatterns != null && i < shieldPatterns.length; i++) {
			shieldPatterns[i].fire();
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
		poseFrames[1] = SpriteSheet.getFrames(108);
		poseFrames[3] = SpriteSheet.getFrames(109);
		poseFrames[0] = SpriteSheet.getFrames(110);
		poseFrames[4] = SpriteSheet.getFrames(111);
		poseFrames[2] = SpriteSheet.getFrames(112);
		idleFrames = SpriteSheet.getFrames(107);
		shieldFrames = SpriteSheet.getFrames(113);
		endFrames = SpriteSheet.getFrames(190);
		frameIndex = 0;
		shieldFrame = 0;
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
	 * The shield: for shieldTime ticks hits and collisions do the ship no harm. As with the other
	 * ships, a skill ends state 5 first and acts only in state 1.
	 */
	public final void useFirstSkill() {
		if (state == 5) {
			startFrames();
		}
		if (state == 1) {
			energy--;
			shieldTimer = shieldTime;
		}
	}

	/**
	 * The guards: a copy of each guard template leaves the ship and holds at its guard point,
	 * on the player's side. A guard still in play keeps its place; a lost one is replaced.
	 */
	public final void useSecondSkill() {
		if (state == 5) {
			startFrames();
		}
		if (state == 1) {
			energy -= 2;
			if (guarding == null) {
				guarding = new Unit[guards.length];
			}
			for (int i = 0; i < guards.length; i++) {
				if (guarding[i] != null && guarding[i].state == 1) {
					continue;
				}
				Unit guard = (Unit) guards[i].copy();
				guard.setOwner(this);
				guard.setPosition(posX, posY);
				guard.startFrames();
				guard.loadFrames();
				SeekBehavior2 hold = new SeekBehavior2(this, GUARD_SET, i);
				hold.entity = guard;
				guard.behaviour = hold;
				GameWorld.addEnemy(guard);
				guarding[i] = guard;
			}
		}
	}

	/**
	 * The shield's patterns fire for patternTime ticks.
	 */
	public final void useThirdSkill() {
		if (state == 5) {
			startFrames();
		}
		if (state == 1) {
			energy -= 3;
			patternTimer = patternTime;
		}
	}

	/**
	 * The copy gets fresh patterns, its own and the shield's, pointed at itself, and shares the
	 * guard templates.
	 */
	public final Entity copy() {
		ShieldFighter c = new ShieldFighter();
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
		c.shieldTime = shieldTime;
		c.guards = guards;
		Spawner[] patterns = new Spawner[shieldPatterns.length];
		for (int i = 0; i < patterns.length; i++) {
			patterns[i] = shieldPatterns[i].copy();
		}
		c.setShieldPatterns(patterns, patternTime);
		return c;
	}
}
