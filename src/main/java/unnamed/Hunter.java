/*
 * Loops sprite sequence 486 while alive, then plays the explosion once.
 */
package unnamed;

/**
 * Enemy type 6.
 */
public final class Hunter extends LoopingUnit {
	public Hunter() {
		super(6, 486);
	}
}
