package com.esri.core.map;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x FeatureResult: the answer of a query, iterable over
 * its features; a count-only answer holds just the count.
 */
public class FeatureResult implements Iterable<Object> {
	private final Feature[] features;
	private final long count;

	public FeatureResult(Feature[] features, long count) {
		this.features = features;
		this.count = count;
	}

	public long featureCount() {
		return count;
	}

	@Override
	public Iterator<Object> iterator() {
		return Collections.<Object>unmodifiableList(Arrays.asList((Object[]) features)).iterator();
	}
}
