package com.esri.android.map.ags;

import com.esri.android.map.DynamicLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.internal.Rest;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x ArcGISDynamicMapServiceLayer: reads the map service's
 * {@code ?f=json} in the background (spatialReference, fullExtent/initialExtent, layers[] with their
 * default visibility, or the given visible ids) and then reports INITIALIZED, or
 * INITIALIZATION_FAILED, on the main thread.
 */
public class ArcGISDynamicMapServiceLayer extends DynamicLayer {
	private final UserCredentials credentials;
	private final int[] visibleLayers;
	private ArcGISLayerInfo[] layers = new ArcGISLayerInfo[0];

	public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayers, UserCredentials credentials) {
		super(url, false);
		this.visibleLayers = visibleLayers;
		this.credentials = credentials;
		nativeHandle = create();
		loadService(credentials);
	}

	@Override
	protected void readService(JsonNode json) {
		JsonNode list = json.path("layers");
		ArcGISLayerInfo[] infos = new ArcGISLayerInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			JsonNode l = list.get(i);
			int id = l.path("id").asInt();
			boolean visible = l.path("defaultVisibility").asBoolean(true);
			if (visibleLayers != null) {
				visible = false;
				for (int v : visibleLayers)
					visible |= v == id;
			}
			infos[i] = new ArcGISLayerInfo(id, l.path("name").getTextValue(), visible);
		}
		layers = infos;
	}

	/** The service's sublayers, known once the layer has initialized. */
	public ArcGISLayerInfo[] getAllLayers() {
		return layers;
	}

	/** {@code <url>/export} of the extent as a PNG. */
	@Override
	protected byte[] getImage(int width, int height, Envelope extent) throws Exception {
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		q.put("bbox", extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + "," + extent.getYMax());
		q.put("size", width + "," + height);
		q.put("format", "png");
		q.put("f", "image");
		if (credentials != null)
			q.put("token", credentials.getToken());
		return Rest.get(getUrl() + "/export", q);
	}
}
