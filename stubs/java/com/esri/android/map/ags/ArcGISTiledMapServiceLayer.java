package com.esri.android.map.ags;

import com.esri.android.map.TiledServiceLayer;
import com.esri.core.geometry.Point;
import com.esri.core.internal.Rest;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x ArcGISTiledMapServiceLayer: reads the map service's
 * {@code ?f=json} in the background (spatialReference, fullExtent/initialExtent, tileInfo.lods) and
 * then reports INITIALIZED, or INITIALIZATION_FAILED, on the main thread.
 */
public class ArcGISTiledMapServiceLayer extends TiledServiceLayer {
	private final UserCredentials credentials;

	public ArcGISTiledMapServiceLayer(String url, UserCredentials credentials) {
		super(url, false);
		this.credentials = credentials;
		nativeHandle = create();
		loadService(credentials);
	}

	@Override
	protected void readService(JsonNode json) {
		JsonNode info = json.path("tileInfo"), lods = info.path("lods");
		if (lods.size() == 0)
			return;
		double[] scales = new double[lods.size()], resolutions = new double[lods.size()];
		for (int i = 0; i < scales.length; i++) {
			scales[i] = lods.get(i).path("scale").asDouble();
			resolutions[i] = lods.get(i).path("resolution").asDouble();
		}
		JsonNode origin = info.path("origin");
		setTileInfo(new TileInfo(new Point(origin.path("x").asDouble(), origin.path("y").asDouble()), scales,
				resolutions, scales.length, info.path("dpi").asInt(96), info.path("cols").asInt(256),
				info.path("rows").asInt(256)));
	}

	/** {@code <url>/tile/<level>/<row>/<col>}. */
	@Override
	protected byte[] getTile(int level, int col, int row) throws Exception {
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		if (credentials != null)
			q.put("token", credentials.getToken());
		return Rest.get(getUrl() + "/tile/" + level + "/" + row + "/" + col, q);
	}
}
