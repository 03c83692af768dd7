package unnamed;

/**
 * SKELETON: API fixed, bodies to be written (issue 3).
 */
public final class MapLoader {
	public int rowCount;
	public int tileHeight;

	public void addLayer(short[][] layer) {}
}
