package com.esri.core.symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for ArcGIS Runtime for Android 10.x PictureMarkerSymbol: a drawable with its size and offsets. */
public class PictureMarkerSymbol extends Symbol {
	private static final long serialVersionUID = 1L;
	private transient Drawable drawable;
	private float width, height, offsetX, offsetY;

	public PictureMarkerSymbol(Context context, Drawable drawable) {
		this.drawable = drawable;
		width = drawable.getIntrinsicWidth();
		height = drawable.getIntrinsicHeight();
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public float getOffsetY() {
		return offsetY;
	}
}
