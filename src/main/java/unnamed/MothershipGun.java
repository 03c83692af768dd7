package unnamed;

/**
 * A gun on a Mothership, held at the first or second anchor of the ship's frame (point set 7). It
 * fires its patterns, is shot down on its own and goes down with the ship.
 */
public class MothershipGun extends LoopingUnit {
	private Mothership ship;
	private int offsetX, offsetY;

	public MothershipGun(boolean firstAnchor, int type, Mothership ship) {
		super(495 + type % 3);
		this.ship = ship;
		Hitbox point = Entity.hitboxesOf(ship.getCurrentFrame(), Collision.anchorSetOf(7))[firstAnchor ? 0 : 1];
		offsetX = Fixed.fromInt(point.x);
		offsetY = Fixed.fromInt(point.y);
	}

	protected void live() {
		if (ship.state == 2 || ship.state == 3) {
			startSequence();
			return;
		}
		setPosition(Fixed.add(ship.posX, offsetX), Fixed.add(ship.posY, offsetY));
		// velocity is 0, so this only runs the patterns
		super.live();
	}

	public void startFrames() {
		super.startFrames();
		setVelocity(0, 0);
	}
}
