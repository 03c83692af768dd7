/*
 * Loops sprite sequence 488 while alive, then plays the explosion once.
 */
package unnamed;

/**
 * Enemy type 11.
 */
public final class Lancer extends LoopingUnit {
	public Lancer() {
		super(11, 488);
	}
}
