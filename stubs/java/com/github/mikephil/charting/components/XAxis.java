package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x XAxis. */
public class XAxis extends AxisBase {
	public enum XAxisPosition {
		BOTTOM
	}

	/**
	 * Ignored here; MPAndroidChart keeps the position for drawing.
	 */
	public void setPosition(XAxisPosition position) {
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
	}
}
