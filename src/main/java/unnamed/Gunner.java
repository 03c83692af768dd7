/*
 * Adds no code of its own beyond fixed arguments to LoopingUnit's constructor.
 */
package unnamed;

/**
 * Enemy type 7.
 */
public final class Gunner extends LoopingUnit {
	public Gunner() {
		super(7, 487);
	}
}
