package com.esri.core.symbol;

/** Stand-in for ArcGIS Runtime for Android 10.x SimpleMarkerSymbol: colour, size and shape. */
public class SimpleMarkerSymbol extends Symbol {
	private static final long serialVersionUID = 1L;

	public enum STYLE {
		CIRCLE
	}

	private final int color;
	private final int size;
	private final STYLE style;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		this.color = color;
		this.size = size;
		this.style = style;
	}

	public int getColor() {
		return color;
	}

	public int getSize() {
		return size;
	}

	public STYLE getStyle() {
		return style;
	}
}
