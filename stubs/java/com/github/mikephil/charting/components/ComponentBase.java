package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x ComponentBase: the settings shared by axes, legend and
 * description (they change nothing here).
 */
public abstract class ComponentBase {
	public void setEnabled(boolean enabled) {
	}

	public void setTextSize(float size) {
	}

	public void setTextColor(int color) {
	}
}
