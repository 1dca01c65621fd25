package com.ixderex.module.gis.toolbar;

import android.view.View;

import com.esri.android.map.MapView;
import com.ixderex.module.gis.ArcGISFrame;

/**
 * A mode of the map home: it sets up the map, its title bar and bottom bar, and handles back.
 * The frame holds one menu at a time (ArcGISFrame.mapMenu); EmptyDefinedMapMenu is plain browsing.
 */
public abstract class BaseMapMenu {
	protected ArcGISFrame arcGISFrame;
	protected MapView mapView;

	public BaseMapMenu(ArcGISFrame arcGISFrame) {
		this.arcGISFrame = arcGISFrame;
		this.mapView = arcGISFrame.getMapView();
	}

	/**
	 * Sets the mode up on the map.
	 */
	public abstract boolean onOptionsItemSelected();

	/**
	 * The frame's title bar in this mode; null for the frame's own.
	 */
	public abstract View initTitleView();

	/**
	 * Leaves the mode: the frame goes back to plain browsing.
	 */
	public boolean onBackPressed() {
		arcGISFrame.resetMenuFunction();
		return true;
	}

	/**
	 * The frame rebuilds its MapView when the basemap is switched; the mode then moves onto the new
	 * one and sets itself up there again.
	 */
	public void onMapViewChanged() {
		if (mapView != arcGISFrame.getMapView()) {
			mapView = arcGISFrame.getMapView();
			onOptionsItemSelected();
		}
	}
}
