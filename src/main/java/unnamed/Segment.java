package unnamed;

/**
 * One segment of a chain. It follows the chain's way, its place in the chain times the gap
 * behind the head; it fires its own patterns and is shot down on its own.
 */
public class Segment extends LoopingUnit {
	private SegmentedEnemy chain;
	private int delay;

	public Segment(SegmentedEnemy chain, int type) {
		super(498 + type % 2);
		this.chain = chain;
	}

	protected void live() {
		setPosition(chain.trailX(delay), chain.trailY(delay));
		// velocity is 0, so this only runs the patterns
		super.live();
	}

	/**
	 * Launched in the same tick as the chain, after it.
	 */
	public void startFrames() {
		super.startFrames();
		for (int i = 0; i < chain.segments.length; i++) {
			if (chain.segments[i] == this) {
				delay = (i + 1) * SegmentedEnemy.GAP;
			}
		}
		setPosition(chain.trailX(delay), chain.trailY(delay));
	}
}
