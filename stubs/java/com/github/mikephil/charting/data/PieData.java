package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.Collections;

/** Stand-in for MPAndroidChart 3.0.x PieData: one pie data set. */
public class PieData extends ChartData<IPieDataSet> {
	public PieData(IPieDataSet dataSet) {
		super(new ArrayList<IPieDataSet>(Collections.singletonList(dataSet)));
	}
}
