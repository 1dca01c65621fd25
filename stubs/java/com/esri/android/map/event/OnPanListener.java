package com.esri.android.map.event;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x OnPanListener: previous and current screen pixels (the
 * stand-in MapView never pans, so it is never called).
 */
public interface OnPanListener {
	void prePointerMove(float fromX, float fromY, float toX, float toY);

	void postPointerMove(float fromX, float fromY, float toX, float toY);

	void prePointerUp(float fromX, float fromY, float toX, float toY);

	void postPointerUp(float fromX, float fromY, float toX, float toY);
}
