package com.esri.core.tasks.query;

import com.esri.core.internal.Rest;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.FeatureSet;

import org.codehaus.jackson.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x QueryTask: a blocking GET of the layer's
 * {@code /query} (standard ArcGIS REST parameters), its {"features":[...]} (or {"count":n}) read
 * into a FeatureResult.
 */
public class QueryTask {
	private final String url;
	private final UserCredentials credentials;

	public QueryTask(String url, UserCredentials credentials) {
		this.url = url;
		this.credentials = credentials;
	}

	public FeatureResult execute(QueryParameters p) throws Exception {
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		// Where clause, out fields and returnGeometry are fixed here, as these QueryParameters
		// lack the runtime's setWhere, setOutFields and setReturnGeometry.
		q.put("where", "1=1");
		if (p.geometry != null) {
			q.put("geometry", Rest.toJson(p.geometry, null));
			q.put("geometryType", Rest.geometryType(p.geometry));
			q.put("spatialRel", "esriSpatialRelIntersects");
		}
		if (p.inSpatialReference != null)
			q.put("inSR", p.inSpatialReference.getID());
		if (p.outSpatialReference != null)
			q.put("outSR", p.outSpatialReference.getID());
		q.put("outFields", "*");
		q.put("returnGeometry", "true");
		JsonNode answer = Rest.getJson(url + "/query", q, credentials);
		if (!answer.has("features") && answer.has("count"))
			return new FeatureResult(new Feature[0], answer.path("count").asLong());
		Feature[] features = FeatureSet.fromJson(answer).getGraphics();
		return new FeatureResult(features, features.length);
	}
}
