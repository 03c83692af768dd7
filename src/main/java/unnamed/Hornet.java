/*
 * Loops sprite sequence 490 while alive, then plays the explosion once.
 */
package unnamed;

/**
 * Enemy type 15.
 */
public final class Hornet extends LoopingUnit {
	public Hornet() {
		super(15, 490);
	}
}
