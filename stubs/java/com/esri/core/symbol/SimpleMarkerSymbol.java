package com.esri.core.symbol;

/** Stand-in for ArcGIS Runtime for Android 10.x SimpleMarkerSymbol (it draws nothing). */
public class SimpleMarkerSymbol extends Symbol {
	private static final long serialVersionUID = 1L;

	public enum STYLE {
		CIRCLE
	}

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
	}
}
