package com.esri.core.internal;

import android.os.Handler;
import android.os.Looper;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in plumbing with no counterpart in the ArcGIS Runtime for Android 10.x SDK: the blocking HTTP
 * GET, ArcGIS REST JSON reading and background/main-thread hand-over that the stand-in layers and
 * tasks share. Geometries are read and written by the real esri-geometry-api.
 */
public final class Rest {
	public static final ObjectMapper MAPPER = new ObjectMapper();

	/** Background threads for layer start-up (daemons, so they never hold a JVM open). */
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "arcgis-stand-in");
			t.setDaemon(true);
			return t;
		}
	});

	private Rest() {
	}

	public static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** GETs url with the params appended (URL-encoded); any HTTP error status throws. */
	public static byte[] get(String url, Map<?, ?> params) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		if (params != null) {
			for (Map.Entry<?, ?> e : params.entrySet()) {
				if (e.getValue() == null)
					continue;
				sb.append(sep).append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				sep = '&';
			}
		}
		HttpURLConnection c = (HttpURLConnection) new URL(sb.toString()).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(60000);
		try {
			int code = c.getResponseCode();
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
			}
			if (code >= 400)
				throw new IOException("HTTP " + code + " from " + url);
			return out.toByteArray();
		} finally {
			c.disconnect();
		}
	}

	/**
	 * GETs an ArcGIS REST resource as JSON (f=json, plus the credentials' token) and fails on an
	 * {"error":{...}} answer.
	 */
	public static JsonNode getJson(String url, Map<String, Object> params, UserCredentials credentials)
			throws Exception {
		params.put("f", "json");
		if (credentials != null && credentials.getToken() != null)
			params.put("token", credentials.getToken());
		JsonNode node = MAPPER.readTree(new String(get(url, params), "UTF-8"));
		if (node == null || !node.isObject())
			throw new IOException("not a JSON object: " + url);
		if (node.has("error"))
			throw new IOException(node.path("error").path("message").asText());
		return node;
	}

	/** Esri JSON geometry; null when absent or empty. */
	public static Geometry geometry(JsonNode node) {
		if (node == null || !node.isObject() || node.size() == 0)
			return null;
		return GeometryEngine.jsonToGeometry(node.toString()).getGeometry();
	}

	public static Map<String, Object> attributes(JsonNode node) throws IOException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (node != null && node.isObject()) {
			@SuppressWarnings("unchecked")
			Map<String, Object> read = MAPPER.readValue(node, LinkedHashMap.class);
			map.putAll(read);
		}
		return map;
	}

	/** {xmin,ymin,xmax,ymax}; null when absent. */
	public static Envelope envelope(JsonNode node) {
		if (node == null || !node.has("xmin"))
			return null;
		return new Envelope(node.path("xmin").asDouble(), node.path("ymin").asDouble(), node.path("xmax").asDouble(),
				node.path("ymax").asDouble());
	}

	/** The wkid of a {"spatialReference":{"wkid":n}} member, or 0. */
	public static int wkid(JsonNode owner) {
		JsonNode sr = owner.path("spatialReference");
		int wkid = sr.path("latestWkid").asInt(0);
		return wkid != 0 ? wkid : sr.path("wkid").asInt(0);
	}

	public static SpatialReference spatialReference(int wkid) {
		try {
			return wkid == 0 ? null : SpatialReference.create(wkid);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String toJson(Geometry geometry, SpatialReference sr) {
		return GeometryEngine.geometryToJson(sr, geometry);
	}

	public static String geometryType(Geometry geometry) {
		switch (geometry.getType()) {
		case Point:
			return "esriGeometryPoint";
		case MultiPoint:
			return "esriGeometryMultipoint";
		case Line:
		case Polyline:
			return "esriGeometryPolyline";
		case Polygon:
			return "esriGeometryPolygon";
		default:
			return "esriGeometryEnvelope";
		}
	}
}
