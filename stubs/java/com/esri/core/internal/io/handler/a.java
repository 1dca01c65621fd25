package com.esri.core.internal.io.handler;

import com.esri.core.internal.Rest;

import java.util.Map;

/**
 * Stand-in for the ArcGIS Runtime for Android 10.x internal request handler that the app's own tile
 * layers call by its full name: a plain blocking HTTP GET that returns the body's bytes.
 */
public class a {
	public static byte[] a(String url, Map params) throws Exception {
		return Rest.get(url, params);
	}
}
