package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart 3.0.x BarData. */
public class BarData extends ChartData<IBarDataSet> {
	public BarData(List<IBarDataSet> dataSets) {
		super(dataSets);
	}

	/**
	 * Ignored here; MPAndroidChart stores this width.
	 */
	public void setBarWidth(float width) {
	}
}
