package com.esri.core.tasks.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x QueryParameters: a spatial query's geometry and
 * spatial references (all fields, where 1=1, geometries returned).
 */
public class QueryParameters {
	Geometry geometry;
	SpatialReference inSpatialReference;
	SpatialReference outSpatialReference;

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setInSpatialReference(SpatialReference sr) {
		inSpatialReference = sr;
	}

	public void setOutSpatialReference(SpatialReference sr) {
		outSpatialReference = sr;
	}
}
