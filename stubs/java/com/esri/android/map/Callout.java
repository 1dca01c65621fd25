/*
 * Shows the bare content view with its top-left corner on the anchor's screen point, unlike the
 * ArcGIS callout, which wraps it in a framed bubble whose leader points at the anchor.
 */
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x Callout: a content View shown inside the MapView,
 * its top-left corner at the anchor's screen position, until hidden.
 */
public class Callout {
	private final MapView mapView;
	private View content;
	private Point anchor;
	private boolean showing;

	Callout(MapView mapView) {
		this.mapView = mapView;
	}

	public void setContent(View view) {
		boolean wasShowing = showing;
		hide();
		content = view;
		if (wasShowing)
			show(anchor);
	}

	public View getContent() {
		return content;
	}

	public void show(Point location, View view) {
		setContent(view);
		show(location);
	}

	public void show(Point location) {
		anchor = location;
		if (content == null || location == null)
			return;
		if (content.getParent() != mapView) {
			if (content.getParent() instanceof ViewGroup)
				((ViewGroup) content.getParent()).removeView(content);
			mapView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		Point screen = mapView.toScreenPoint(location);
		if (screen != null) {
			content.setTranslationX((float) screen.getX());
			content.setTranslationY((float) screen.getY());
		}
		showing = true;
	}

	public void hide() {
		if (content != null && content.getParent() == mapView)
			mapView.removeView(content);
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}
}
