package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart 3.0.x DataSet: the entries, label, colours and value text size. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
	private final List<T> values;
	private final String label;
	private final List<Integer> colors = new ArrayList<Integer>();
	private float valueTextSize = 10f;

	public DataSet(List<T> values, String label) {
		this.values = values != null ? values : new ArrayList<T>();
		this.label = label;
		colors.add(0xff1e88e5);
	}

	@Override
	public List<T> getValues() {
		return values;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getEntryCount() {
		return values.size();
	}

	public void setColor(int color) {
		colors.clear();
		colors.add(color);
	}

	public void setColors(int... newColors) {
		colors.clear();
		for (int c : newColors)
			colors.add(c);
	}

	@Override
	public List<Integer> getColors() {
		return colors;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}
}
