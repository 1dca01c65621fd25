package com.esri.core.symbol;

import java.io.Serializable;

/** Stand-in for ArcGIS Runtime for Android 10.x Symbol: the base of the stand-in symbols (none is drawn). */
public abstract class Symbol implements Serializable {
	private static final long serialVersionUID = 1L;
}
