package unnamed;

/**
 * The fixed-point helper under the name some callers use.
 */
public final class FixedMath extends Fixed {
}
