package com.esri.android.map.ags;

import com.esri.android.map.TiledServiceLayer;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonNode;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x ArcGISTiledMapServiceLayer: reads the map service's
 * {@code ?f=json} in the background (spatialReference, fullExtent/initialExtent, tileInfo.lods) and
 * then reports INITIALIZED, or INITIALIZATION_FAILED, on the main thread.
 */
public class ArcGISTiledMapServiceLayer extends TiledServiceLayer {
	public ArcGISTiledMapServiceLayer(String url, UserCredentials credentials) {
		super(url, false);
		nativeHandle = create();
		loadService(credentials);
	}

	@Override
	protected void readService(JsonNode json) {
		JsonNode lods = json.path("tileInfo").path("lods");
		if (lods.size() == 0)
			return;
		double[] scales = new double[lods.size()], resolutions = new double[lods.size()];
		for (int i = 0; i < scales.length; i++) {
			scales[i] = lods.get(i).path("scale").asDouble();
			resolutions[i] = lods.get(i).path("resolution").asDouble();
		}
		setTileInfo(new TileInfo(null, scales, resolutions, scales.length, 0, 0, 0));
	}

	@Override
	protected byte[] getTile(int level, int col, int row) {
		return null;
	}
}
