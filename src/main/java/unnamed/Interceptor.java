/*
 * Loops sprite sequence 484 while alive, then plays the explosion once.
 */
package unnamed;

/**
 * Enemy type 4.
 */
public final class Interceptor extends LoopingUnit {
	public Interceptor() {
		super(4, 484);
	}
}
