package com.esri.android.map.event;

/** Stand-in for ArcGIS Runtime for Android 10.x OnSingleTapListener (screen pixels). */
public interface OnSingleTapListener {
	void onSingleTap(float x, float y);
}
