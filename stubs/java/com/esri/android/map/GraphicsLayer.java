/*
 * Keeps graphics in insertion order under ids counting up from 1. Its hit test measures only the
 * distance from each visible geometry to the tapped map point, within tolerance times resolution,
 * and finds nothing without an owning MapView.
 */
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x GraphicsLayer: an id-to-Graphic store (ids count up
 * from 1) with visibility, and a hit test in screen pixels through the owning MapView.
 */
public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private final Set<Integer> hidden = new HashSet<Integer>();
	private int nextId = 1;

	public GraphicsLayer() {
		super(null);
		ready();
	}

	public int addGraphic(Graphic graphic) {
		int id = nextId++;
		graphics.put(id, graphic);
		return id;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public int[] getGraphicIDs() {
		return toArray(new ArrayList<Integer>(graphics.keySet()));
	}

	/** Ids of the visible graphics within tolerance pixels of screen point (x, y), topmost first. */
	public int[] getGraphicIDs(float x, float y, int tolerance, int max) {
		List<Integer> hits = new ArrayList<Integer>();
		Point at = mapView == null ? null : mapView.toMapPoint(x, y);
		if (at == null)
			return new int[0];
		double reach = tolerance * mapView.getResolution();
		List<Integer> ids = new ArrayList<Integer>(graphics.keySet());
		for (int i = ids.size() - 1; i >= 0 && hits.size() < max; i--) {
			Geometry g = graphics.get(ids.get(i)).getGeometry();
			if (g != null && !hidden.contains(ids.get(i))
					&& GeometryEngine.distance(g, at, mapView.getSpatialReference()) <= reach)
				hits.add(ids.get(i));
		}
		return toArray(hits);
	}

	public void updateGraphic(int id, Geometry geometry) {
		Graphic old = graphics.get(id);
		if (old != null)
			graphics.put(id, new Graphic(geometry, old.getSymbol(), old.getAttributes()));
	}

	public void updateGraphic(int id, Map<String, Object> attributes) {
		Graphic old = graphics.get(id);
		if (old != null)
			graphics.put(id, new Graphic(old.getGeometry(), old.getSymbol(), attributes));
	}

	public void updateGraphic(int id, Graphic graphic) {
		if (graphics.containsKey(id))
			graphics.put(id, graphic);
	}

	public void setGraphicVisible(int id, boolean visible) {
		if (visible)
			hidden.remove(id);
		else if (graphics.containsKey(id))
			hidden.add(id);
	}

	public void removeAll() {
		graphics.clear();
		hidden.clear();
	}

	private static int[] toArray(List<Integer> ids) {
		int[] out = new int[ids.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = ids.get(i);
		return out;
	}
}
