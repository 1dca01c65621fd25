package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;

/** Stand-in for MPAndroidChart 3.0.x LineData. */
public class LineData extends ChartData<ILineDataSet> {
	/**
	 * Unlike MPAndroidChart's constructor, this computes no min or max.
	 */
	public LineData(ILineDataSet... dataSets) {
		super(new ArrayList<ILineDataSet>(Arrays.asList(dataSets)));
	}
}
