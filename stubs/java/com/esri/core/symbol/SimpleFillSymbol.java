package com.esri.core.symbol;

/** Stand-in for ArcGIS Runtime for Android 10.x SimpleFillSymbol: colour and fill style. */
public class SimpleFillSymbol extends Symbol {
	private static final long serialVersionUID = 1L;

	public enum STYLE {
		SOLID
	}

	private final int color;
	private final STYLE style;

	public SimpleFillSymbol(int color) {
		this(color, STYLE.SOLID);
	}

	public SimpleFillSymbol(int color, STYLE style) {
		this.color = color;
		this.style = style;
	}

	public int getColor() {
		return color;
	}

	public STYLE getStyle() {
		return style;
	}
}
