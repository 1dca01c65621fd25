package com.esri.core.symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for ArcGIS Runtime for Android 10.x PictureMarkerSymbol: a drawable's height (it draws nothing). */
public class PictureMarkerSymbol extends Symbol {
	private static final long serialVersionUID = 1L;
	private float height;

	public PictureMarkerSymbol(Context context, Drawable drawable) {
		height = drawable.getIntrinsicHeight();
	}

	public float getHeight() {
		return height;
	}

	public void setOffsetX(float offsetX) {
	}

	public void setOffsetY(float offsetY) {
	}
}
