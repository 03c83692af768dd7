package unnamed;

/**
 * The angle helper under the name some callers use.
 */
public final class VectorMath extends Trig {
}
