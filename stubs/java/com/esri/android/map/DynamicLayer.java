package com.esri.android.map;

import com.esri.core.geometry.Envelope;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x DynamicLayer: the base of layers drawn as one image
 * per extent. The stand-in draws nothing, so getImage is only there for subclasses to supply.
 */
public abstract class DynamicLayer extends Layer {
	/** The (overridden) initLayer runs once now, during construction. */
	public DynamicLayer(String url) {
		this(url, true);
	}

	protected DynamicLayer(String url, boolean initialize) {
		super(url);
		if (initialize)
			initLayer();
	}

	protected abstract byte[] getImage(int width, int height, Envelope extent) throws Exception;
}
