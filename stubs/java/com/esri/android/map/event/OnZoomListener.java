package com.esri.android.map.event;

/** Stand-in for ArcGIS Runtime for Android 10.x OnZoomListener: pivot in screen pixels, zoom factor. */
public interface OnZoomListener {
	void preAction(float pivotX, float pivotY, double factor);

	void postAction(float pivotX, float pivotY, double factor);
}
