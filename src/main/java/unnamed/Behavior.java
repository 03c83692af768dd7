package unnamed;

/**
 * Steers one entity, its actor, usually with respect to a target.
 */
public abstract class Behavior {
	public Entity entity;
	public Entity target;

	/**
	 * One tick, run before the actor moves.
	 */
	public abstract void update();

	/**
	 * The same behaviour for another actor.
	 */
	public abstract Behavior copyFor(Entity entity);
}
