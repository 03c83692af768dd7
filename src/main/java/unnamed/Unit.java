package unnamed;

/**
 * An entity that GameWorld.createUnit builds from its typeId, so that it can be copied from a
 * template.
 */
public abstract class Unit extends Entity {

	/**
	 * The entity this unit serves, for units launched by a ship.
	 */
	public Entity owner;

	public final void setOwner(Entity owner) {
		this.owner = owner;
	}

	/**
	 * A new unit of the same type with this one's stats, speed, behaviour and fire patterns. The
	 * caller places it, sets its velocity and loads its frames.
	 */
	public Entity copy() {
		Unit copy = GameWorld.createUnit(typeId);
		copy.health = health;
		copy.points = points;
		copy.damage = damage;
		copy.category = category;
		copy.speed = speed;
		if (behaviour != null) {
			copy.behaviour = behaviour.copyFor(copy);
		}
		if (children != null) {
			Spawner[] patterns = new Spawner[children.length];
			for (int i = 0; i < patterns.length; i++) {
				patterns[i] = children[i].copy();
			}
			copy.setPatterns(patterns);
		}
		return copy;
	}
}
