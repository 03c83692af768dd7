package unnamed;

/**
 * One of a BasicFighter's orbiting bombs. It circles its owner, turning a fixed step each tick and
 * moving from its starting distance out to its orbit's radius, and ends after its lifetime, with
 * its owner, or when a hit takes its health. It flies with the player's units (GameWorld.addShot),
 * so it trades health with the enemies it meets and takes their shots.
 */
public final class Shot extends LoopingUnit {
	private final int radius;
	private final int phase;
	private final int turnStep;
	private final int growth;
	private final int fullHealth;
	private final int lifetime;
	private int startDistance;
	private int startTurn;
	/**
	 * Distance from the owner, fixed point.
	 */
	private int distance;
	private int angle;
	private int age;

	/**
	 * radius: the orbit's radius in pixels; phase: the bomb's angle in degrees at the start;
	 * turnStep: degrees it turns each tick; growth: how far it moves toward the radius each tick,
	 * fixed point; health and damage as setStats takes them; sprite: the frame sequence it flies
	 * with; lifetime: ticks it flies.
	 */
	public Shot(Entity owner, int radius, int phase, int turnStep, int growth, int health, int damage,
			int sprite, int lifetime) {
		super(sprite);
		this.owner = owner;
		this.radius = radius;
		this.phase = phase;
		this.turnStep = turnStep;
		this.growth = growth;
		this.lifetime = lifetime;
		fullHealth = health;
		setStats(health, damage);
	}

	/**
	 * The next launch starts distance pixels from the owner, turn degrees past the phase.
	 */
	public final void setOrigin(int distance, int turn) {
		startDistance = distance;
		startTurn = turn;
	}

	/**
	 * Launches with full health at the origin around the owner; loads the frames, since a bomb
	 * is reused from launch to launch.
	 */
	public final void startFrames() {
		loadFrames();
		super.startFrames();
		age = 0;
		health = fullHealth;
		distance = Fixed.fromInt(startDistance);
		angle = phase + startTurn;
		place();
	}

	/**
	 * It circles the owner instead of flying by a velocity.
	 */
	protected final void live() {
		if (owner == null || owner.state == 2 || owner.state == 3 || age >= lifetime) {
			startSequence();
			return;
		}
		age++;
		angle = (angle + turnStep) % 360;
		int full = Fixed.fromInt(radius);
		if (distance < full) {
			distance = Math.min(full, distance + growth);
		} else {
			distance = Math.max(full, distance - growth);
		}
		place();
		loop();
	}

	private void place() {
		setPosition(owner.posX + Trig.velocityX(distance, angle), owner.posY + Trig.velocityY(distance, angle));
	}
}
