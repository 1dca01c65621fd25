package com.esri.core.tasks.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x IdentifyParameters: what an identify request sends.
 * Layer modes: TOP_MOST_LAYER 0, ALL_LAYERS 1, VISIBLE_LAYERS 2.
 */
public class IdentifyParameters {
	public static final int TOP_MOST_LAYER = 0;
	public static final int ALL_LAYERS = 1;
	public static final int VISIBLE_LAYERS = 2;

	int tolerance = 5;
	int dpi = 96;
	int[] layers;
	int layerMode = ALL_LAYERS;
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
