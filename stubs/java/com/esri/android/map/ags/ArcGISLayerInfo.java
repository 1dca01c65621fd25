package com.esri.android.map.ags;

/** Stand-in for ArcGIS Runtime for Android 10.x ArcGISLayerInfo: a map service's sublayer. */
public class ArcGISLayerInfo {
	private final int id;
	private final String name;
	private final boolean visible;

	ArcGISLayerInfo(int id, String name, boolean visible) {
		this.id = id;
		this.name = name;
		this.visible = visible;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}
}
