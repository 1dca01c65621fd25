package com.esri.core.tasks.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.internal.Rest;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x IdentifyTask: a blocking GET of the map service's
 * {@code /identify} (standard ArcGIS REST parameters), its {"results":[...]} read into
 * IdentifyResults. An unmeasured map (0x0) is sent as 480x800 pixels, as the stand-in MapView uses.
 */
public class IdentifyTask {
	private static final String[] MODES = { "top", "all", "visible" };
	private final String url;
	private final UserCredentials credentials;

	public IdentifyTask(String url) {
		this(url, null);
	}

	public IdentifyTask(String url, UserCredentials credentials) {
		this.url = url;
		this.credentials = credentials;
	}

	public IdentifyResult[] execute(IdentifyParameters p) throws Exception {
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		q.put("geometry", Rest.toJson(p.geometry, null));
		q.put("geometryType", Rest.geometryType(p.geometry));
		if (p.spatialReference != null)
			q.put("sr", p.spatialReference.getID());
		StringBuilder layers = new StringBuilder(MODES[Math.max(0, Math.min(2, p.layerMode))]);
		if (p.layers != null)
			for (int i = 0; i < p.layers.length; i++)
				layers.append(i == 0 ? ':' : ',').append(p.layers[i]);
		q.put("layers", layers.toString());
		q.put("tolerance", p.tolerance);
		Envelope e = p.mapExtent;
		if (e != null)
			q.put("mapExtent", e.getXMin() + "," + e.getYMin() + "," + e.getXMax() + "," + e.getYMax());
		q.put("imageDisplay", (p.mapWidth > 0 ? p.mapWidth : 480) + "," + (p.mapHeight > 0 ? p.mapHeight : 800) + ","
				+ p.dpi);
		// Always true here, since these parameters have no counterpart of the runtime's
		// setReturnGeometry.
		q.put("returnGeometry", "true");
		JsonNode results = Rest.getJson(url + "/identify", q, credentials).path("results");
		IdentifyResult[] out = new IdentifyResult[results.size()];
		for (int i = 0; i < out.length; i++) {
			JsonNode r = results.get(i);
			out[i] = new IdentifyResult(r.path("layerId").asInt(), r.path("layerName").getTextValue(),
					r.path("displayFieldName").getTextValue(), Rest.attributes(r.get("attributes")),
					Rest.geometry(r.get("geometry")));
		}
		return out;
	}
}
