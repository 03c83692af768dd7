package unnamed;

/**
 * Flies the actor from point to point at its own speed, standing on each point for the point's
 * wait. After the last point the actor goes on along the last leg, or, when loop is set, starts
 * again from the first point. Points are whole pixels in the actor's space: ground enemies and
 * towers get map y.
 */
public final class PathBehaviour extends Behavior {
	private Hitbox[] points;
	/**
	 * The stage file's path parameter: 0 runs the path once, any other value loops it.
	 */
	private int loop;
	private int index;
	private int waited;
	// velocity of the last leg, kept for flying on
	private int legX, legY;

	public PathBehaviour(Hitbox[] points, int loop) {
		this.points = points;
		this.loop = loop;
	}

	public final void update() {
		if (index >= points.length) {
			return;
		}
		Hitbox point = points[index];
		int dx = Fixed.sub(Fixed.fromInt(point.x), entity.posX);
		int dy = Fixed.sub(Fixed.fromInt(point.y), entity.posY);
		int speed = entity.getSpeed();
		if (Trig.magnitude(dx, dy) > speed) {
			int angle = Trig.angleOf(dy, dx);
			legX = Trig.velocityX(speed, angle);
			legY = Trig.velocityY(speed, angle);
			entity.setVelocity(legX, legY);
			return;
		}
		// on the point: it stands there for the wait, then heads for the next one
		entity.setPosition(Fixed.fromInt(point.x), Fixed.fromInt(point.y));
		entity.setVelocity(0, 0);
		if (waited < point.wait) {
			waited++;
			return;
		}
		waited = 0;
		index++;
		if (index == points.length) {
			if (loop != 0) {
				index = 0;
			} else {
				entity.setVelocity(legX, legY);
			}
		}
	}

	/**
	 * The copy shares the points and starts from the first one.
	 */
	public final Behavior copyFor(Entity entity) {
		PathBehaviour copy = new PathBehaviour(points, loop);
		copy.entity = entity;
		return copy;
	}
}
