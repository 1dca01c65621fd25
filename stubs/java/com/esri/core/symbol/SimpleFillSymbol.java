package com.esri.core.symbol;

/** Stand-in for ArcGIS Runtime for Android 10.x SimpleFillSymbol (it draws nothing). */
public class SimpleFillSymbol extends Symbol {
	private static final long serialVersionUID = 1L;

	public enum STYLE {
		SOLID
	}

	public SimpleFillSymbol(int color) {
	}

	public SimpleFillSymbol(int color, STYLE style) {
	}
}
