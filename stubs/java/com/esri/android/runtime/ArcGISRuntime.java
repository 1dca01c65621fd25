package com.esri.android.runtime;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x ArcGISRuntime. The stand-in runtime has no licence
 * levels, so the client id is dropped.
 */
public class ArcGISRuntime {
	public static void setClientId(String id) {
	}
}
