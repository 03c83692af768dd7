/*
 * A LoopingUnit subclass whose constructor passes it fixed values.
 */
package unnamed;

/**
 * Enemy type 5.
 */
public final class Striker extends LoopingUnit {
	public Striker() {
		super(5, 485);
	}
}
