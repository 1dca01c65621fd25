package com.esri.core.symbol;

/** Stand-in for ArcGIS Runtime for Android 10.x SimpleLineSymbol: colour and width. */
public class SimpleLineSymbol extends Symbol {
	private static final long serialVersionUID = 1L;
	private final int color;
	private final float width;

	public SimpleLineSymbol(int color, float width) {
		this.color = color;
		this.width = width;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
