package unnamed;

/**
 * A point read from a frame's point set, relative to the frame's origin. Path points also carry
 * the number of ticks to wait there.
 */
public final class Hitbox {
	public int x;
	public int y;
	public int wait;

	public Hitbox(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Hitbox(int x, int y, int wait) {
		this.x = x;
		this.y = y;
		this.wait = wait;
	}
}
