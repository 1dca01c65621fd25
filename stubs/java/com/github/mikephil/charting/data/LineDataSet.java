package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart 3.0.x LineDataSet: its line and circle settings change nothing here. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
	public LineDataSet(List<Entry> values, String label) {
		super(values, label);
	}

	public void setLineWidth(float width) {
	}

	public void setCircleRadius(float radius) {
	}

	public void setCircleColors(int... colors) {
	}

	public void setHighLightColor(int color) {
	}
}
