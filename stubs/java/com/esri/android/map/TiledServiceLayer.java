package com.esri.android.map;

import com.esri.core.geometry.Point;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x TiledServiceLayer: the base of tiled layers, keeping
 * the tiling scheme (TileInfo) that MapView reads its scales from. The stand-in draws no tiles, so
 * getTile is only there for subclasses to supply.
 */
public abstract class TiledServiceLayer extends Layer {
	private TileInfo tileInfo;

	/** With initialize, the (overridden) initLayer runs once now, during construction. */
	public TiledServiceLayer(boolean initialize) {
		this(null, initialize);
	}

	public TiledServiceLayer(String url) {
		this(url, true);
	}

	protected TiledServiceLayer(String url, boolean initialize) {
		super(url);
		if (initialize)
			initLayer();
	}

	protected abstract byte[] getTile(int level, int col, int row) throws Exception;

	protected void setTileInfo(TileInfo tileInfo) {
		this.tileInfo = tileInfo;
	}

	public TileInfo getTileInfo() {
		return tileInfo;
	}

	/** A tiling scheme: origin, and per level a scale and a resolution (map units per pixel). */
	public static class TileInfo {
		private final Point origin;
		private final double[] scales;
		private final double[] resolutions;
		private final int levels;
		private final int dpi;
		private final int tileWidth;
		private final int tileHeight;

		public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi, int tileWidth,
				int tileHeight) {
			this.origin = origin;
			this.scales = scales;
			this.resolutions = resolutions;
			this.levels = levels;
			this.dpi = dpi;
			this.tileWidth = tileWidth;
			this.tileHeight = tileHeight;
		}

		public Point getOrigin() {
			return origin;
		}

		public double[] getScales() {
			return scales;
		}

		public double[] getResolutions() {
			return resolutions;
		}

		public int getLevels() {
			return levels;
		}

		public int getDPI() {
			return dpi;
		}

		public int getTileWidth() {
			return tileWidth;
		}

		public int getTileHeight() {
			return tileHeight;
		}
	}
}
