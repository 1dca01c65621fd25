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

	/**
	 * A tiling scheme; the stand-in keeps only its per-level scales and resolutions (map units per
	 * pixel), which MapView reads.
	 */
	public static class TileInfo {
		private final double[] scales;
		private final double[] resolutions;

		public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi, int tileWidth,
				int tileHeight) {
			this.scales = scales;
			this.resolutions = resolutions;
		}

		public double[] getScales() {
			return scales;
		}

		public double[] getResolutions() {
			return resolutions;
		}
	}
}
