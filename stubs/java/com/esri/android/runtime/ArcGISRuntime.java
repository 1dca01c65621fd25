package com.esri.android.runtime;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x ArcGISRuntime. The stand-in runtime has no licence
 * levels, so the client id is only kept.
 */
public class ArcGISRuntime {
	private static String clientId;

	public static void setClientId(String id) {
		clientId = id;
	}

	public static String getClientId() {
		return clientId;
	}
}
