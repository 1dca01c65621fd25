package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 3.0.x DataSet: the entries; label, colours and value text size change
 * nothing here.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
	private final List<T> values;

	public DataSet(List<T> values, String label) {
		this.values = values != null ? values : new ArrayList<T>();
	}

	@Override
	public List<T> getValues() {
		return values;
	}

	public void setColor(int color) {
	}

	public void setColors(int... newColors) {
	}

	public void setValueTextSize(float size) {
	}
}
