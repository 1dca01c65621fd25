package com.esri.core.tasks.identify;

import com.esri.core.geometry.Geometry;

import java.io.Serializable;
import java.util.Map;

/** Stand-in for ArcGIS Runtime for Android 10.x IdentifyResult: one feature found by an identify. */
public class IdentifyResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int layerId;
	private final String layerName;
	private final String displayFieldName;
	private final Map<String, Object> attributes;
	private final Geometry geometry;

	public IdentifyResult(int layerId, String layerName, String displayFieldName, Map<String, Object> attributes,
			Geometry geometry) {
		this.layerId = layerId;
		this.layerName = layerName;
		this.displayFieldName = displayFieldName;
		this.attributes = attributes;
		this.geometry = geometry;
	}

	public int getLayerId() {
		return layerId;
	}

	public String getLayerName() {
		return layerName;
	}

	public String getDisplayFieldName() {
		return displayFieldName;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}
