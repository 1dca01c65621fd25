package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.Rest;
import com.esri.core.symbol.Symbol;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x Graphic: geometry, symbol and attributes. The
 * attribute map is the live one (a given map is kept, not copied), so puts into it are seen.
 */
public class Graphic implements Feature {
	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes != null ? attributes : new LinkedHashMap<String, Object>();
	}

	/** Reads one Esri JSON feature {geometry, attributes} at the parser (its symbol is not read). */
	public static Graphic fromJson(JsonParser parser) throws Exception {
		return fromJson(Rest.MAPPER.readTree(parser));
	}

	static Graphic fromJson(JsonNode node) throws Exception {
		return new Graphic(Rest.geometry(node.get("geometry")), null, Rest.attributes(node.get("attributes")));
	}

	@Override
	public Geometry getGeometry() {
		return geometry;
	}

	@Override
	public Symbol getSymbol() {
		return symbol;
	}

	@Override
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@Override
	public Object getAttributeValue(String name) {
		return attributes.get(name);
	}
}
