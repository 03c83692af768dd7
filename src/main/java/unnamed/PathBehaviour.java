package unnamed;

/**
 * SKELETON (issue 6).
 */
public class PathBehaviour extends Behavior {
	public PathBehaviour(Hitbox[] points, int param) {}
	public void update() {}
	public Behavior copyFor(Entity e) { return null; }
}
