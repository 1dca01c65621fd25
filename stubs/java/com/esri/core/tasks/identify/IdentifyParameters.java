/*
 * Setters only, unlike the runtime's IdentifyParameters, which also has getters; IdentifyTask
 * reads these package fields directly.
 */
package com.esri.core.tasks.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x IdentifyParameters: what an identify request sends.
 * Layer modes: 0 top-most layer, 1 all layers, 2 visible layers.
 */
public class IdentifyParameters {
	int tolerance = 5;
	int dpi = 96;
	int[] layers;
	int layerMode = 1;
	Geometry geometry;
	SpatialReference spatialReference;
	int mapHeight;
	int mapWidth;
	Envelope mapExtent;

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	public void setDPI(int dpi) {
		this.dpi = dpi;
	}

	public void setLayers(int[] layers) {
		this.layers = layers;
	}

	public void setLayerMode(int layerMode) {
		this.layerMode = layerMode;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public void setMapExtent(Envelope mapExtent) {
		this.mapExtent = mapExtent;
	}
}
