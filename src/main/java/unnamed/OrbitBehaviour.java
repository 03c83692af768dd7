package unnamed;

/**
 * SKELETON (issue 6).
 */
public class OrbitBehaviour extends Behavior {
	public OrbitBehaviour(Hitbox center, int radius, int a, int b, int c) {}
	public void update() {}
	public Behavior copyFor(Entity e) { return null; }
}
