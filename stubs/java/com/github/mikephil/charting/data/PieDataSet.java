package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart 3.0.x PieDataSet. */
public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
	/**
	 * The label is dropped here; MPAndroidChart keeps it.
	 */
	public PieDataSet(List<PieEntry> values, String label) {
		super(values, label);
	}
}
