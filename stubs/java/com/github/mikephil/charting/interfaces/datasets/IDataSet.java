package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** Stand-in for MPAndroidChart 3.0.x IDataSet: a labelled list of entries with colours. */
public interface IDataSet<T extends Entry> {
	List<T> getValues();

	String getLabel();

	List<Integer> getColors();

	int getEntryCount();
}
