package unnamed;

/**
 * Circles the actor around a centre (whole screen pixels) for a number of ticks, then lets it fly
 * off along its last step. The actor heads for its place on the circle at no more than its own
 * speed, so it joins the circle from wherever it starts.
 */
public final class OrbitBehaviour extends Behavior {
	private Hitbox center;
	private int radius;
	/**
	 * Degrees, on the screen's axes.
	 */
	private int startAngle;
	private int turnPerTick;
	/**
	 * Ticks spent circling; 0 or less circles for good.
	 */
	private int ticks;
	private int angle;
	private int elapsed;

	public OrbitBehaviour(Hitbox center, int radius, int startAngle, int turnPerTick, int ticks) {
		this.center = center;
		this.radius = radius;
		this.startAngle = startAngle;
		this.turnPerTick = turnPerTick;
		this.ticks = ticks;
		angle = startAngle;
	}

	public final void update() {
		if (ticks > 0 && elapsed >= ticks) {
			return;
		}
		elapsed++;
		angle = (angle + turnPerTick) % 360;
		int r = Fixed.fromInt(radius);
		int dx = Fixed.sub(Fixed.add(Fixed.fromInt(center.x), Trig.velocityX(r, angle)), entity.posX);
		int dy = Fixed.sub(Fixed.add(Fixed.fromInt(center.y), Trig.velocityY(r, angle)), entity.posY);
		int speed = entity.getSpeed();
		if (speed > 0 && Trig.magnitude(dx, dy) > speed) {
			int heading = Trig.angleOf(dy, dx);
			dx = Trig.velocityX(speed, heading);
			dy = Trig.velocityY(speed, heading);
		}
		entity.setVelocity(dx, dy);
	}

	public final Behavior copyFor(Entity entity) {
		OrbitBehaviour copy = new OrbitBehaviour(center, radius, startAngle, turnPerTick, ticks);
		copy.entity = entity;
		return copy;
	}
}
