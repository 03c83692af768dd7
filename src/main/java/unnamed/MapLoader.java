package unnamed;

import java.util.Vector;

/**
 * A tile map of stacked layers, as read by SpriteSheet.readLayer (one layer each) and drawn by
 * SpriteSheet.drawMap. All layers share the tile size of the first one.
 */
public final class MapLoader {
	public int rowCount;
	public int tileHeight;
	public int columnCount;
	public int tileWidth;
	/** bottom layer first; each a short[row][column] of tile frame ids, -1 for an empty cell */
	public Vector layers = new Vector();

	/** puts the layers of a map read by readLayer on top; null, a layer that failed, is skipped */
	public void addLayer(MapLoader layer) {
		if (layer == null) {
			return;
		}
		if (layers.isEmpty()) {
			tileWidth = layer.tileWidth;
			tileHeight = layer.tileHeight;
		}
		for (int i = 0; i < layer.layers.size(); i++) {
			layers.addElement(layer.layers.elementAt(i));
		}
		rowCount = Math.max(rowCount, layer.rowCount);
		columnCount = Math.max(columnCount, layer.columnCount);
	}
}
