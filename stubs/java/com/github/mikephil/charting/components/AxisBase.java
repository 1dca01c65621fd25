package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart 3.0.x AxisBase: an axis's settings, and its label values
 * {@code mEntries}, which the chart works out from the data's range whenever data is set.
 */
public abstract class AxisBase extends ComponentBase {
	/** The values labelled on the axis, lowest first. */
	public float[] mEntries = new float[0];
	private int labelCount = 6;
	private boolean forceLabels;
	private IAxisValueFormatter valueFormatter;
	private boolean drawGridLines = true;
	private float granularity = 1f;
	private int gridColor = 0xffa0a0a0;
	private float axisMinimum = Float.NaN;

	public void setLabelCount(int count, boolean force) {
		labelCount = count;
		forceLabels = force;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public boolean isForceLabelsEnabled() {
		return forceLabels;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public IAxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setGranularity(float granularity) {
		this.granularity = granularity;
	}

	public float getGranularity() {
		return granularity;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setAxisMinimum(float min) {
		axisMinimum = min;
	}

	/**
	 * Label values over [min, max]: with forced labels exactly labelCount evenly spaced values;
	 * otherwise up to labelCount values on a step of at least the granularity.
	 */
	public void computeEntries(float min, float max) {
		if (!Float.isNaN(axisMinimum))
			min = Math.min(axisMinimum, max);
		int n = Math.max(labelCount, 1);
		if (n == 1 || max <= min) {
			mEntries = new float[] { min };
			return;
		}
		float step = (max - min) / (n - 1);
		if (!forceLabels && granularity > 0 && step < granularity) {
			step = granularity;
			n = (int) Math.floor((max - min) / step) + 1;
		}
		mEntries = new float[n];
		for (int i = 0; i < n; i++)
			mEntries[i] = min + i * step;
	}

	/** The label text of each entry, through the value formatter (or plain numbers). */
	public String[] getLabels() {
		String[] labels = new String[mEntries.length];
		for (int i = 0; i < labels.length; i++)
			labels[i] = valueFormatter != null ? valueFormatter.getFormattedValue(mEntries[i], this)
					: String.valueOf(mEntries[i]);
		return labels;
	}
}
