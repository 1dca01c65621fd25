package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** Stand-in for MPAndroidChart 3.0.x IDataSet: a list of entries. */
public interface IDataSet<T extends Entry> {
	List<T> getValues();
}
