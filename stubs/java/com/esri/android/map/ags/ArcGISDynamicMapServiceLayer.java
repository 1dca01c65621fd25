package com.esri.android.map.ags;

import com.esri.android.map.DynamicLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonNode;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x ArcGISDynamicMapServiceLayer: reads the map service's
 * {@code ?f=json} in the background (spatialReference, fullExtent/initialExtent, layers[] with their
 * default visibility, or the given visible ids) and then reports INITIALIZED, or
 * INITIALIZATION_FAILED, on the main thread.
 */
public class ArcGISDynamicMapServiceLayer extends DynamicLayer {
	private final int[] visibleLayers;
	private ArcGISLayerInfo[] layers = new ArcGISLayerInfo[0];

	public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayers, UserCredentials credentials) {
		super(url, false);
		this.visibleLayers = visibleLayers;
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
			infos[i] = new ArcGISLayerInfo(id, visible);
		}
		layers = infos;
	}

	/** The service's sublayers, known once the layer has initialized. */
	public ArcGISLayerInfo[] getAllLayers() {
		return layers;
	}

	@Override
	protected byte[] getImage(int width, int height, Envelope extent) {
		return null;
	}
}
