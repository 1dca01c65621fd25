package com.esri.core.map;

import com.esri.core.internal.Rest;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x FeatureSet: the features of an Esri JSON feature set
 * {"features":[{attributes, geometry}], ...} as Graphics.
 */
public class FeatureSet {
	private Graphic[] graphics = new Graphic[0];

	public static FeatureSet fromJson(JsonParser parser) throws Exception {
		return fromJson(Rest.MAPPER.readTree(parser));
	}

	public static FeatureSet fromJson(JsonNode node) throws Exception {
		FeatureSet set = new FeatureSet();
		JsonNode features = node.path("features");
		set.graphics = new Graphic[features.size()];
		for (int i = 0; i < features.size(); i++)
			set.graphics[i] = Graphic.fromJson(features.get(i));
		return set;
	}

	public Graphic[] getGraphics() {
		return graphics;
	}
}
