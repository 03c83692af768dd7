/*
 * A final LoopingUnit whose only code passes two fixed numbers to its parent's constructor.
 */
package unnamed;

/**
 * Enemy type 12.
 */
public final class Sentinel extends LoopingUnit {
	public Sentinel() {
		super(12, 489);
	}
}
