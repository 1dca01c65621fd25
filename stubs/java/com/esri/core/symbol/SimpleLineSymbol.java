package com.esri.core.symbol;

/** Stand-in for ArcGIS Runtime for Android 10.x SimpleLineSymbol (it draws nothing). */
public class SimpleLineSymbol extends Symbol {
	private static final long serialVersionUID = 1L;

	public SimpleLineSymbol(int color, float width) {
	}
}
