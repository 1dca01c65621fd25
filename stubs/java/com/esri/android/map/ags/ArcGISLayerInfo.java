package com.esri.android.map.ags;

/** Stand-in for ArcGIS Runtime for Android 10.x ArcGISLayerInfo: a map service's sublayer. */
public class ArcGISLayerInfo {
	private final int id;
	private final boolean visible;

	ArcGISLayerInfo(int id, boolean visible) {
		this.id = id;
		this.visible = visible;
	}

	public int getId() {
		return id;
	}

	public boolean isVisible() {
		return visible;
	}
}
