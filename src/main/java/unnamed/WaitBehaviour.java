package unnamed;

/**
 * SKELETON (issue 6).
 */
public class WaitBehaviour extends Behavior {
	public WaitBehaviour(int param) {}
	public void update() {}
	public Behavior copyFor(Entity e) { return null; }
}
