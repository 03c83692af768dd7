package unnamed;

/**
 * Holds the actor still for its first ticks, then lets it go on with the velocity it had.
 */
public final class WaitBehaviour extends Behavior {
	private int ticks;
	private int waited;
	private int keptX, keptY;

	public WaitBehaviour(int ticks) {
		this.ticks = ticks;
	}

	public final void update() {
		if (waited == 0) {
			keptX = entity.velocityX;
			keptY = entity.velocityY;
		}
		if (waited < ticks) {
			waited++;
			entity.setVelocity(0, 0);
		} else if (waited == ticks) {
			waited++;
			entity.setVelocity(keptX, keptY);
		}
	}

	public final Behavior copyFor(Entity entity) {
		WaitBehaviour copy = new WaitBehaviour(ticks);
		copy.entity = entity;
		return copy;
	}
}
