package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart 3.0.x AxisBase: an axis whose settings change nothing here (nothing is
 * drawn), and its label values {@code mEntries}, which stay empty.
 */
public abstract class AxisBase extends ComponentBase {
	/** The values labelled on the axis, lowest first. */
	public float[] mEntries = new float[0];

	public void setLabelCount(int count, boolean force) {
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
	}

	public void setDrawGridLines(boolean enabled) {
	}

	public void setGranularity(float granularity) {
	}

	public void setGridColor(int color) {
	}

	public void setAxisMinimum(float min) {
	}
}
