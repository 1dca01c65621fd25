package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x TextSymbol: text, size, colour, font family and
 * alignment. The (int, String, int) constructors take the size first and the colour last.
 */
public class TextSymbol extends Symbol {
	private static final long serialVersionUID = 1L;

	public enum HorizontalAlignment {
		LEFT, CENTER, RIGHT
	}

	public enum VerticalAlignment {
		TOP, MIDDLE, BOTTOM
	}

	private String text;
	private int size;
	private int color;
	private String fontFamily;
	private HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
	private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;

	public TextSymbol(int size, String text, int color) {
		this.size = size;
		this.text = text;
		this.color = color;
	}

	public TextSymbol(int size, String text, int color, HorizontalAlignment halign, VerticalAlignment valign) {
		this(size, text, color);
		horizontalAlignment = halign;
		verticalAlignment = valign;
	}

	public TextSymbol(String fontFamily, String text, int fontSize) {
		this(fontSize, text, 0xff000000);
		this.fontFamily = fontFamily;
	}

	/** From Esri symbol JSON: text, color [r,g,b,a], font {family,size}. */
	public TextSymbol(JsonNode json) {
		this(json.path("font").path("size").asInt(0), json.path("text").getTextValue(), argb(json.path("color")));
		fontFamily = json.path("font").path("family").getTextValue();
	}

	public TextSymbol(TextSymbol other) {
		this(other.size, other.text, other.color, other.horizontalAlignment, other.verticalAlignment);
		fontFamily = other.fontFamily;
	}

	private static int argb(JsonNode c) {
		if (!c.isArray() || c.size() < 3)
			return 0xff000000;
		int a = c.size() > 3 ? c.get(3).asInt() : 255;
		return a << 24 | c.get(0).asInt() << 16 | c.get(1).asInt() << 8 | c.get(2).asInt();
	}

	public String getText() {
		return text;
	}

	public int getSize() {
		return size;
	}

	public int getColor() {
		return color;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setHorizontalAlignment(HorizontalAlignment alignment) {
		horizontalAlignment = alignment;
	}

	public HorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setVerticalAlignment(VerticalAlignment alignment) {
		verticalAlignment = alignment;
	}

	public VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}
}
