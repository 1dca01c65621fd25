package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x TextSymbol: keeps its text (it draws nothing). The
 * (int, String, int) constructors take the size first and the colour last.
 */
public class TextSymbol extends Symbol {
	private static final long serialVersionUID = 1L;

	public enum HorizontalAlignment {
		CENTER
	}

	public enum VerticalAlignment {
		TOP
	}

	private String text;

	public TextSymbol(int size, String text, int color) {
		this.text = text;
	}

	public TextSymbol(int size, String text, int color, HorizontalAlignment halign, VerticalAlignment valign) {
		this.text = text;
	}

	public TextSymbol(String fontFamily, String text, int fontSize) {
		this.text = text;
	}

	/** From Esri symbol JSON: its text. */
	public TextSymbol(JsonNode json) {
		text = json.path("text").getTextValue();
	}

	public TextSymbol(TextSymbol other) {
		text = other.text;
	}

	public String getText() {
		return text;
	}

	public void setFontFamily(String fontFamily) {
	}

	public void setHorizontalAlignment(HorizontalAlignment alignment) {
	}

	public void setVerticalAlignment(VerticalAlignment alignment) {
	}
}
