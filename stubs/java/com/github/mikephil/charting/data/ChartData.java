package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 3.0.x ChartData: the data sets, the value text settings and formatter,
 * and the x and y range of all entries.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
	private final List<T> dataSets;
	private IValueFormatter valueFormatter;
	private float valueTextSize = 10f;
	private int valueTextColor = 0xff000000;

	public ChartData(List<T> dataSets) {
		this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public int getEntryCount() {
		int n = 0;
		for (T set : dataSets)
			n += set.getEntryCount();
		return n;
	}

	public void setValueFormatter(IValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public IValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	/** {xMin, xMax, yMin, yMax} over all entries; zeros when there are none. */
	public float[] getRange() {
		float[] r = { Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE };
		for (T set : dataSets)
			for (Entry e : set.getValues()) {
				r[0] = Math.min(r[0], e.getX());
				r[1] = Math.max(r[1], e.getX());
				r[2] = Math.min(r[2], e.getY());
				r[3] = Math.max(r[3], e.getY());
			}
		return r[0] > r[1] ? new float[4] : r;
	}
}
