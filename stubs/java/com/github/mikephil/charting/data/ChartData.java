package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 3.0.x ChartData: the data sets; the value text settings and formatter
 * change nothing here.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
	private final List<T> dataSets;

	public ChartData(List<T> dataSets) {
		this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public void setValueFormatter(IValueFormatter formatter) {
	}

	public void setValueTextSize(float size) {
	}

	public void setValueTextColor(int color) {
	}
}
