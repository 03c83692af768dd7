package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shield ship. Its skills: the shield, which takes every hit for a while; the guards, copies
 * of its guard units that hold at the ship's guard points; and the shield's patterns, which fire
 * for a while. Each costs 1, 2 or 3 energy.
 */
public final class ShieldFighter extends LeaningFighter {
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

	private short[] shieldFrames;
	private int shieldFrame;

	public ShieldFighter() {
		super(107);
	}

	/**
	 * The patterns shoot from the player's pools, as the ship's own do.
	 */
	public final void setShieldPatterns(Spawner[] patterns, int time) {
		shieldPatterns = patterns;
		patternTime = time;
		for (int i = 0; i < patterns.length; i++) {
			patterns[i].actor = this;
			patterns[i].markPlayerSide();
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		super.paint(g, offsetX, offsetY);
		if (shieldTimer > 0 && (state == 1 || state == 5)) {
			SpriteSheet.drawFrame(g, shieldFrames[shieldFrame], Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	/**
	 * While the shield is up, whatever would end the ship ends on the shield.
	 */
	public final void startSequence() {
		if (shieldTimer > 0) {
			return;
		}
		super.startSequence();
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
		if (state == 1 || state == 5) {
			stepPatterns();
		}
		super.update();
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
	 * A pattern that is due fires the ship's patterns and the shield's; only the due ones shoot.
	 */
	public final void runChildren() {
		super.runChildren();
		for (int i = 0; shieldPatterns != null && i < shieldPatterns.length; i++) {
			shieldPatterns[i].fire();
		}
	}

	public final void loadFrames() {
		super.loadFrames();
		shieldFrames = SpriteSheet.getFrames(113);
		shieldFrame = 0;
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
				FollowBehaviour hold = new FollowBehaviour(this, GUARD_SET, i);
				hold.entity = guard;
				guard.behaviour = hold;
				GameWorld.addPlayerUnit(guard);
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
		copyPatternsTo(c);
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
