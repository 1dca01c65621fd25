package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Map;

/** Stand-in for ArcGIS Runtime for Android 10.x Feature: geometry, symbol and a live attribute map. */
public interface Feature {
	Geometry getGeometry();

	Symbol getSymbol();

	Map<String, Object> getAttributes();

	Object getAttributeValue(String name);
}
